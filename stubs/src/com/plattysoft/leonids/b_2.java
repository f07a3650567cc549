// Stand-in for Leonids' particle under the name the project's leonids/a/a.java and b/a.java use: speed (j, k) and alpha (e).
package com.plattysoft.leonids;

public class b_2 {
    public float j;
    public float k;
    public int e = 255;
}
