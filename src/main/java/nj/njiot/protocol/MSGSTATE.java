/*
 * Four message states, each carrying a byte code from 0 to 3. An int overload of valueOf maps a
 * code back to its constant, and val returns the stored byte.
 */
package nj.njiot.protocol;

public enum MSGSTATE {
	
	MSG_SEND_01((byte)0x01),
	MSG_SEND_00((byte)0x00),
	MSG_SEND_02((byte)0x02),
	MSG_SEND_03((byte)0x03);
	
	private byte val;
	private MSGSTATE(byte val){
		this.val=val;
	}
	/**
	 * Any code outside 0–3 yields null, so callers must check the result.
	 */
	public static MSGSTATE valueOf(int value) {    //    手写的从int到enum的转换函数  
	        switch (value) {  
	        case 1:  
	            return MSG_SEND_01;  
	        case 0:  
	            return MSG_SEND_00;  
	        case 2:  
	            return MSG_SEND_02;  
	        case 3:  
	            return MSG_SEND_03;
	        default:  
	            return null;  
	        }  
	    }  
	  	    
	    public byte val() {    //    手写的获取自定义的value值的函数  
	        return val;  
	    }  

}
