package com.ixvivik.entities;

/**
 * The GPS distance counters, in meters as strings: engine oil, oil filter, air filter, gear oil,
 * brake oil, tire rotation and tire replacement.
 */
public class MileageRecordGPS {
	private String eoil;
	private String ofil;
	private String afil;
	private String goil;
	private String boil;
	private String trot;
	private String trep;

	public String getEoil() {
		return eoil;
	}

	public void setEoil(String eoil) {
		this.eoil = eoil;
	}

	public String getOfil() {
		return ofil;
	}

	public void setOfil(String ofil) {
		this.ofil = ofil;
	}

	public String getAfil() {
		return afil;
	}

	public void setAfil(String afil) {
		this.afil = afil;
	}

	public String getGoil() {
		return goil;
	}

	public void setGoil(String goil) {
		this.goil = goil;
	}

	public String getBoil() {
		return boil;
	}

	public void setBoil(String boil) {
		this.boil = boil;
	}

	public String getTrot() {
		return trot;
	}

	public void setTrot(String trot) {
		this.trot = trot;
	}

	public String getTrep() {
		return trep;
	}

	public void setTrep(String trep) {
		this.trep = trep;
	}
}
