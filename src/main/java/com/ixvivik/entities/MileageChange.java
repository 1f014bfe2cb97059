package com.ixvivik.entities;

/**
 * The last readings entered for engine oil, oil filter, air filter and tire replacement.
 */
public class MileageChange {
	private MileageRecord eoil;
	private MileageRecord ofil;
	private MileageRecord afil;
	private MileageRecord trep;

	public MileageRecord getEoil() {
		return eoil;
	}

	public void setEoil(MileageRecord eoil) {
		this.eoil = eoil;
	}

	public MileageRecord getOfil() {
		return ofil;
	}

	public void setOfil(MileageRecord ofil) {
		this.ofil = ofil;
	}

	public MileageRecord getAfil() {
		return afil;
	}

	public void setAfil(MileageRecord afil) {
		this.afil = afil;
	}

	public MileageRecord getTrep() {
		return trep;
	}

	public void setTrep(MileageRecord trep) {
		this.trep = trep;
	}
}
