/*
 * Mutable holder for the conditions of a measure: operator, calibre, temperature and motor
 * windings. Temperature and windings are boxed, so they can be null.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.processor.Calibre;

public class MeasureConditions {
	
	private String operatorName;
	private Calibre calibre;
	private Double temperature;
	private Integer motorWindings;
	
	
	
	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public Calibre getCalibre() {
		return calibre;
	}

	public void setCalibre(Calibre calibre) {
		this.calibre = calibre;
	}

	public Double getTemperature() {
		return temperature;
	}

	public void setTemperature(Double temperature) {
		this.temperature = temperature;
	}

	public Integer getMotorWindings() {
		return motorWindings;
	}

	public void setMotorWindings(Integer motorWindings) {
		this.motorWindings = motorWindings;
	}

	
	

}
