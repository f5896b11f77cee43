/*
 * Mutable holder for a string, a boxed Boolean that may be null, and an int position; the
 * constructor takes all three, and each has a getter and a setter.
 */
package com.allador.co.uk.data;

public class Pair {
	private String first;
	private Boolean second;
	private int position;
	
	public Pair(String pFirst, Boolean pSecond, int pPosition){
		first = pFirst;
		second = pSecond;
		position = pPosition;
	}
	
	public String getFirst(){
		return first;
	}
	
	public Boolean getSecond(){
		return second;
	}
	
	public void setFirst(String pFirst){
		first = pFirst;
	}
	
	public void setSecond(Boolean pSecond){
		second = pSecond;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
