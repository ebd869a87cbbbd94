/*
 * Describes one looping sound by a resource id, a name and two inertia factors, and maps a
 * percentage, normally 0 to 1, onto a playback rate and a volume.
 */
package com.dorlavia.android.util.sound.rate;

/**
 * Sound whose rate and volume depend on a percentage,<br>
 * with its own inertia values for acceleration and deceleration
 */
public class AbstractRateSound {
	
    public final int resource;
    public final String name;

    // -------------------------------------------- Inertia
    
    private final float inertiaAccelerate;
    private final float inertiaDecelerate;    
    
    public AbstractRateSound(String name, float inertiaAccelerate, float inertiaDecelerate, int resource) {
		this.resource = resource;
		this.name = name;
		this.inertiaAccelerate = inertiaAccelerate;
		this.inertiaDecelerate = inertiaDecelerate;
	}
    
    // -------------------------------------------- Change rate
    
    public float getRate (final float pourcent) {
    	// Linear map: 0 gives 0.5, 0.5 gives 1.25 and 1 gives 2.0.
    	return 0.5f + 1.5f * pourcent;
    }
    
    public float getVolume (final float pourcent) {
    	// 0 gives 0.7 and 1 gives 1.0, so within that range the sound never goes silent.
    	return 0.7f + 0.3f * pourcent;
    }
    
	public float getInertiaAccelerate() {
		return inertiaAccelerate;
	}
	public float getInertiaDecelerate() {
		return inertiaDecelerate;
	}

	@Override
	public String toString() {
		return "AbstractRateSound{" +
				"resource=" + resource +
				", name=" + name +
				"}";
	}
}
