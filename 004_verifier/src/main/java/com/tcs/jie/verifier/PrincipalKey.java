/*
 * Pairs an X.500 principal with a serial-number string to form a key whose equality requires both
 * parts to be present and equal.
 */
package com.tcs.jie.verifier;

import javax.security.auth.x500.X500Principal;

class PrincipalKey {
	
	private X500Principal principal;
	private String serialNumber;
	/**
	 * @return the principal
	 */
	X500Principal getPrincipal() {
		return principal;
	}
	/**
	 * @param principal the principal to set
	 */
	void setPrincipal(X500Principal principal) {
		this.principal = principal;
	}
	/**
	 * @return the issuer certificate's serial number in hex
	 */
	String getSerialNumber() {
		return serialNumber;
	}
	/**
	 * @param serialNumber the issuer certificate's serial number in hex
	 */
	void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public int hashCode() {
		// The hash is the sum of the two string lengths; for example, serial "1a" with principal
		// "CN=A" gives 2+4=6. It throws NullPointerException when either part is null.
		return serialNumber.length()+principal.toString().length(); 
    }	
	/**
	 * A key with a null principal, or a null or empty serial, equals nothing, not even itself; a
	 * non-PrincipalKey argument yields false through the caught cast.
	 */
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		PrincipalKey other=null;
		try{
			other=(PrincipalKey)obj;
		}catch(ClassCastException cce){
			return false;
		}
		
		if(principal==null || serialNumber==null || serialNumber.length()<=0) {
    		return false;
    	} else{
    		if(other.getPrincipal()==null || other.getSerialNumber()==null || other.getSerialNumber().length()<=0){
    			return false;
    		} else {
    			if (principal.equals(other.getPrincipal())) {
    				if(serialNumber.equals(other.getSerialNumber())){
        				return true;
        			} else {
        				return false;
        			}
    			} else{
    				return false;
    			}
    		}  		
    	}
	}

}
