/*
 * Computes upper-case hexadecimal MD5 digests, either of a string's bytes or of a file's whole
 * contents read through a read-only memory map. Both paths format the digest bytes through
 * byte2hex. If opening the file fails, that exception is rethrown unchanged, while a failure
 * during mapping or hashing gives an empty string.
 */
package com.ralsadex.commons.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class MD5Encoder {
	/**
	 * Shared by every encode call on this object; digest() resets it after each call, so separate
	 * calls do not mix their input.
	 */
	MessageDigest alg = null;
	public MD5Encoder(){
		try {
			alg = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	
	//获取一段文本的MD5编码
	public String encode(String source){

		// getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
		// that charset.
		alg.update(source.getBytes());
		return this.byte2hex(alg.digest());
	}
	
	private String byte2hex(byte[] b){
		StringBuffer sb = new StringBuffer();
		String tem = null;
		for(byte bb:b){
			// Masking with 0xFF turns the signed byte into 0-255, so -1 becomes 255, which is
			// "ff"; a one-digit result such as 10 ("a") is padded to "0a", which keeps each byte
			// at two digits.
			tem = Integer.toHexString(bb&0XFF);
			if(tem.length()==1)
				sb.append("0").append(tem);
			else
				sb.append(tem);
				
		}
		return sb.toString().toUpperCase();
	}

	
	//获取文件的MD5
	public String getMd5ByFile(File file){
	    String value = null;
	    FileInputStream in;   
		try{
	    in = new FileInputStream(file);

	    try   
	    {
	        System.out.println(Integer.MAX_VALUE);
	        // Maps the file from offset 0 through its full length and hashes that buffer in one
	        // update.
	        MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());   
	        MessageDigest md5 = MessageDigest.getInstance("MD5");   
	        md5.update(byteBuffer);   
	        value = byte2hex(md5.digest());   
	    }
	    catch (Exception e)   
	    {   
	        e.printStackTrace();
	        // An empty string marks a failed digest, and toUpperCase below leaves it empty.
	        value = "";
	    }   
	    finally
	    {
	        try{
	            in.close();
	        }catch(IOException e){
	            e.printStackTrace();
	        }
	    }
		}catch(Exception e){
			// failure to open the file is passed on to the caller unchanged
			throw MD5Encoder.<RuntimeException>sneakyThrow(e);
		}
	    return value.toUpperCase();
	}
	public static void main(String[] args) {
		MD5Encoder mm = new MD5Encoder();
		System.out.println( mm.getMd5ByFile(new File("")) );
		System.out.println( mm.getMd5ByFile(new File("")));
		Logger logger = Logger.getLogger(MD5Encoder.class);
		logger.info(mm.encode(""));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
