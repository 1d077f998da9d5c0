/*
 * Builds a 32-digit hex identifier by MD5-hashing a seed string made of the local host string, the
 * current time and several random values, and toString formats it as groups of 8-4-4-4-12. The
 * class initializer sets up static state once: a SecureRandom, a Random seeded from it, and the
 * host string. Each constructor fills the two public fields: valueBeforeMD5 with the seed and
 * valueAfterMD5 with the lower-case hex digest, which toString reads.
 */
package com.ralsadex.commons.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class RandomGUID
{
    /**
     * These static fields are shared by every instance and are set only once, in the static block.
     */
    private static SecureRandom mySecureRand;
    private static Random myRand;
    private static String hostId;
    public String valueBeforeMD5 = "";   
    public String valueAfterMD5 = "";

    static
    {
        mySecureRand = new SecureRandom();
        
        long secureInitializer = mySecureRand.nextLong();
        // Seeding the plain Random from the secure one makes its sequence differ on each class
        // load.
        myRand = new Random(secureInitializer);
        
        try 
        {
            // InetAddress.toString() gives "name/address"; if lookup fails, hostId stays null and
            // the seed then holds the text "null".
            hostId = InetAddress.getLocalHost().toString();
        }
        catch(UnknownHostException e)
        {

            e.printStackTrace();
        }
    }

    public RandomGUID()
    {
        // The no-argument form uses the faster, non-secure myRand.
        getRandomGUID(false);
    }
    
    public RandomGUID(boolean secure)
    {
    	getRandomGUID(secure);
    }
    
    private void getRandomGUID(boolean secure)
    {
        StringBuffer sbValueBeforeMD5 = new StringBuffer();
        // If MD5 is unavailable, md5 stays null; the assert (when enabled) or update then throws,
        // the catch below prints it, and valueAfterMD5 stays "".
        MessageDigest md5 = null;
        
        
        try
        {        
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
                        
        try
        {
            long time = System.currentTimeMillis();
            long rand = 0;
            
            if (secure)
            {
                rand = mySecureRand.nextLong();
            }
            else
            {
                rand = myRand.nextLong();
            }

            // Seed string: host, time and random values joined by ':'
            sbValueBeforeMD5.append(hostId);
            sbValueBeforeMD5.append(":");
            sbValueBeforeMD5.append(Long.toString(time));
            sbValueBeforeMD5.append(":");
            sbValueBeforeMD5.append(Long.toString(rand));            
            sbValueBeforeMD5.append(":");
            sbValueBeforeMD5.append( System.currentTimeMillis() );
            sbValueBeforeMD5.append(":");            
            sbValueBeforeMD5.append( new Random().nextInt() );   
            sbValueBeforeMD5.append(":");     
            sbValueBeforeMD5.append( new Random().nextFloat() );  
            sbValueBeforeMD5.append(":");     
            sbValueBeforeMD5.append( new Random().nextLong() );     
            sbValueBeforeMD5.append(":");     
            sbValueBeforeMD5.append( new Random().nextDouble() );
            

            valueBeforeMD5 = sbValueBeforeMD5.toString();
            
            assert md5 != null;
            // The seed's bytes use the platform default charset.
            md5.update( valueBeforeMD5.getBytes() );
            
            byte[] array = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < array.length; ++j)
            {
                // Each byte is written as two digits, with values below 0x10 padded with '0' (0x0a
                // becomes "0a"), so the 16-byte digest always yields 32 characters.
                int b = array[j] & 0xFF;
                if (b < 0x10)
                {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b));
            }

            valueAfterMD5 = sb.toString();            
        }
        catch( Exception e )
        {
           e.printStackTrace();
        }
    }
    
/*
 * Convert to the standard format for GUID
 * Example: C2FEEEAC-CFCD-11D1-8B05-00600806D9B6
 */
    @Override
    public String toString()
    {
        // Needs a 32-character value; if valueAfterMD5 is still "", substring throws
        // StringIndexOutOfBoundsException. For example, "C2FEEEACCFCD11D18B0500600806D9B6" splits
        // at 8, 12, 16 and 20 into C2FEEEAC-CFCD-11D1-8B05-00600806D9B6.
        String raw = valueAfterMD5.toUpperCase();
        StringBuffer sb = new StringBuffer();
        sb.append(raw.substring(0,8));
        sb.append("-");
        sb.append(raw.substring(8,12));
        sb.append("-");
        sb.append(raw.substring(12,16));
        sb.append("-");
        sb.append(raw.substring(16,20));
        sb.append("-");
        sb.append(raw.substring(20));

        return sb.toString();
    }

    /*
     * Demonstration and self test of class
     */
    public static void main(String args[])
    {
        // Prints the seed, the raw digest and the formatted form for 100 newly built identifiers.
        for (int i=0; i<100; i++)
        {
            RandomGUID myGUID = new RandomGUID();
            System.out.println("Seeding String=" + myGUID.valueBeforeMD5);
            System.out.println("rawGUID=" + myGUID.valueAfterMD5);
            System.out.println("RandomGUID=" + myGUID.toString());
        }
    }
}
