package com.quaranor.bgc.object;

/**
 * One row of a reference list: an id and the name shown for it.
 */
public class Sprav {
	private Integer id;
	private String name;

	public Sprav() {
	}

	public Sprav(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
