/*
 * Gives a particle a random starting velocity: it picks an angle in degrees and a speed between
 * the configured bounds, then splits that vector into x and y parts stored in j and k.
 */
package com.plattysoft.leonids.a;

import com.plattysoft.leonids.b_2;

import java.util.Random;

public class a implements b {

    private int d;
    private float b;
    private int c;
    private float a;

    public a(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.a = minSpeed;
        this.b = maxSpeed;
        this.c = minAngle;
        this.d = maxAngle;
    }

    @Override
    public void a(b_2 particle, Random random) {
        // 在最小和最大角度之间选取随机方向
        int angle = c;
        if (d != c) {
            // nextInt excludes its bound, so a range of 0 to 90 yields angles 0..89, and a maximum
            // below the minimum makes nextInt throw.
            angle += random.nextInt(d-c);
        }
        // 选取随机数字,在最小值和最大值区间中
        double speed = random.nextFloat() * (b-a) + a;
        float angleInRadians = (float) (angle*Math.PI/180);
        float vX = (float) (Math.cos(angleInRadians)*speed);
        particle.j = vX;
        float vY = (float) (Math.sin(angleInRadians)*speed);
        particle.k = vY;
    }

}
