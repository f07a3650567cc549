// Stand-in for Leonids' ParticleInitializer under the name the project's leonids/a/a.java implements.
package com.plattysoft.leonids.a;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.b_2;
import com.plattysoft.leonids.initializers.ParticleInitializer;

import java.util.Random;

public interface b extends ParticleInitializer {
    void a(b_2 particle, Random random);

    @Override
    default void initParticle(Particle particle, Random random) { a(particle, random); }
}
