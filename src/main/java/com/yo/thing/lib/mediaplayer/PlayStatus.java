/*
 * Lists the playback states shared through StatusResolver, each with a numeric code and a
 * lowercase description. The codes skip 8, and getByCode returns null for any code without a
 * state, such as 8.
 */
package com.yo.thing.lib.mediaplayer;

public enum PlayStatus {
	CLOSED(0,"closed"),
	CONNECTING(1,"connecting"),
	BUFFERING(2,"buffering"),
	PLAYING(3,"playing"),
	PAUSED(4,"paused"),
	STOPPED(5,"stopped"),
	END(6,"end"),
	SEEKING(7,"seeking"),
	ERROR(9,"error"),
    PREPARING(10,"preparing"),
	DEFAULT(11,"default");
	
	private final int code;
    private final String desc;
    
    PlayStatus(final int code,final String desc){
    	this.code = code;
    	this.desc = desc;
    }
    
    public static PlayStatus getByCode(final int code){
    	for( PlayStatus ps : PlayStatus.values()){
    		if( ps.getCode() == code ){
    			return ps;
    		}
    	}
    	return null;
    }
    
    public int getCode(){
    	return this.code;
    }
    
    public String getDesc(){
    	return this.desc;
    }
}
