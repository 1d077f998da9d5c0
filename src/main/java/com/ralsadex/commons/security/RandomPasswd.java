/*
 * Generates strings of random decimal digits from one shared SecureRandom. Digits may repeat, or
 * they may be unique, in which case any length above ten forces repeats.
 */
package com.ralsadex.commons.security;

import java.security.SecureRandom;
import java.util.HashSet;

public class RandomPasswd {
	private static final SecureRandom random = new SecureRandom();

	//获得重复效率高，不重复效率底。默认可重复
	public static String getRandomPasswd(int len,
			boolean canRepeatNum, boolean canRepeatChar)
	{
		//如果长度大于10，则一定要用重复的了
		if (len > 10)
		{
			// There are only ten distinct digits, so without this a unique string longer than ten
			// could never be finished.
			canRepeatNum = true;
		}
		
		StringBuffer sb = new StringBuffer("");     
		
		//如果要不重复的话，存放已经用过的随机数
		HashSet<Integer> usedSet = new HashSet<Integer>();

		// The digit is appended before the length test, so a len of 0 or less still returns one
		// digit. In unique mode, repeated draws are thrown away, so the later digits need more
		// draws.
		while(true)
		{
			// 最大随机到mx-1
			int mx = 10; 
			int rand = random.nextInt(mx);
	
			if (canRepeatNum)
			{
				sb.append(rand);
			}
			else
			{
				if (!usedSet.contains(rand))
				{
					sb.append(rand);
					usedSet.add(rand);
				}
			}
			
			if (sb.length() >= len)
			{
				break;
			}
		}
		
		return sb.toString();   
	}
	
	public static String getRandomPasswd(int len,
			boolean canRepeatNum)
	{
		// Passes false for canRepeatChar.
		return getRandomPasswd( len, canRepeatNum, false );
	}
	
	public static String getRandomPasswd(int len)
	{
		// Defaults to digits that may repeat.
		return getRandomPasswd( len, true, false );
	}

	public static int[] getRandomNumbers(int len,
		boolean canRepeatNum, int mx)
	{
		return null;
	}
	
	public static void main(String[] args) {    
		// Prints 1000 lines, each with the current time and a fresh lower-case GUID digest.
		for( int i = 1000; i>0; i-- )
			System.out.println( System.currentTimeMillis()+"\t"+
				new RandomGUID().valueAfterMD5);   
	}  
}
