// Stand-in for Leonids' ParticleInitializer (com.plattysoft.leonids.initializers): sets up a particle when it is emitted.
package com.plattysoft.leonids.initializers;

import com.plattysoft.leonids.Particle;

import java.util.Random;

public interface ParticleInitializer {
    void initParticle(Particle particle, Random random);
}
