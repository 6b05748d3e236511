package com.tcs.jie.verifier;

import javax.security.auth.x500.X500Principal;

class PrincipalKey {
	
	private X500Principal principal;
	private String name;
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
	 * @return the name
	 */
	String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	void setName(String name) {
		this.name = name;
	}
	public int hashCode() {
		return name.length()+principal.toString().length(); 
    }	
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		PrincipalKey tObj=null;
		try{
			tObj=(PrincipalKey)obj;
		}catch(ClassCastException cce){
			return false;
		}
		
		if(principal==null || name==null || name.length()<=0) {
    		return false;
    	} else{
    		if(tObj.getPrincipal()==null || tObj.getName()==null || tObj.getName().length()<=0){
    			return false;
    		} else {
    			if (principal.equals(tObj.getPrincipal())) {
    				if(name.equals(tObj.getName())){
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
