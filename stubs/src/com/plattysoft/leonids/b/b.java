// Stand-in for Leonids' ParticleModifier under the name the project's leonids/b/a.java implements.
package com.plattysoft.leonids.b;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.b_2;
import com.plattysoft.leonids.modifiers.ParticleModifier;

public interface b extends ParticleModifier {
    void a(b_2 particle, long miliseconds);

    @Override
    default void apply(Particle particle, long miliseconds) { a(particle, miliseconds); }
}
