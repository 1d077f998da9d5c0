/*
 * A lazily created singleton that checks a data string against a signature string using
 * ChecksumTables. verify runs four checks in order and stops at the first failure: data validity,
 * signature validity, a check linking the data to characters at fixed signature positions, and a
 * checksum over the first 27 signature characters compared with characters 27 and 28.
 */
package com.tencent.location.verify;

public final class LicenseVerifier
{
	private static LicenseVerifier instance = null;
	
	private LicenseVerifier()
	{
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized LicenseVerifier getInstance()
	{
		if ( instance == null )
		{
			instance = new LicenseVerifier();
		}
		return instance;
	}
	
	public final boolean verify( String data, String sig )
	  {
	    boolean result = false;
	    // The do-while(false) runs once; each break skips the remaining checks and leaves result
	    // false.
	    do
	    {
	      // validate the data
	      boolean verified = ChecksumTables.isValidData( data );
	      if ( !verified )
	      {
	        break;
	      }
	      
	      // validate the signature
	      verified = ChecksumTables.isValidSignature( sig );
	      if ( !verified )
	      {
	        break;
	      }
	      
	      // check the signature
	      verified = new Object()
	      {
	        public boolean checkSignature( String data, String sig )
	        {
	          boolean result = false;
	          // n1 sums the mapped value of every data character.
	          int len = data.length();
	          int n1 = 0;
	          for ( int i = 0; i < len; i++ )
	          {
	            n1 += ChecksumTables.mapChar( data.charAt( i ) );
	          }
	          
	          // + binds tighter than ^, so n2 = (len * 129) ^ n1; for a length of 2 that is 258 ^
	          // n1.
	          int n2 = ( len << 7 ) + len ^ n1;
	          
	          // + also binds tighter than &, so the mask applies last and keeps the index in 0-31.
	          int s4 = ( n2 * 9 + 10 ) / 3 + 36 & 0x1F;
	          
	          if ( sig.charAt( 4 ) != ChecksumTables.ALPHABET.charAt( s4 ) )
	          {
	            return false;
	          }
	          
	          int s7 = ( n2 * 5 + 11 ) / 5 & 0x1F;
	          if ( sig.charAt( 7 ) != ChecksumTables.ALPHABET.charAt( s7 ) )
	          {
	            return false;
	          }
	          
	          int s12 = ( n2 + 10 ) / 3 << 3 & 0x1F;
	          if ( sig.charAt( 12 ) != ChecksumTables.ALPHABET.charAt( s12 ) )
	          {
	            return false;
	          }
	          
	          int s14 = ( n2 * 3 + 19 ) / 9 & 0x1F;
	          if ( sig.charAt( 14 ) != ChecksumTables.ALPHABET.charAt( s14 ) )
	          {
	            return false;
	          }
	          
	          int s19 = ( n2 * 3 + 39 ) / 8 & 0x1F;
	          if ( sig.charAt( 19 ) != ChecksumTables.ALPHABET.charAt( s19 ) )
	          {
	            return false;
	          }
	          
	          int s21 = ( n2 / 23 + 67 ) / 7 & 0x1F;
	          if ( sig.charAt( 21 ) != ChecksumTables.ALPHABET.charAt( s21 ) )
	          {
	            return false;
	          }
	          // The 23 is added only after the checks above, so it affects position 26 alone.
	          n2 += 23;
	          
	          int s26 = ( n2 / 6 + 3 ) * 7 & 0x1F;
	          if ( sig.charAt( 26 ) != ChecksumTables.ALPHABET.charAt( s26 ) )
	          {
	            return false;
	          }
	          
	          // check the data's checksum
	          int crc = 0;
	          int data_len = data.length();
	          for ( int i = 0; i < data_len; i++ )
	          {
	            // A table-driven checksum: the low byte of crc XOR the mapped character indexes
	            // TABLE, and the result is XORed with crc's second byte.
	            crc = ChecksumTables.TABLE[ ( crc ^ ChecksumTables.mapChar( data.charAt( i ) ) )
	              & 0xFF ]
	              ^ ( crc >> 8 & 0xFF );
	          }
	          // The low 5 bits of crc must match character 0 and the next 5 bits character 1.
	          if ( ( sig.charAt( 0 ) == ChecksumTables.ALPHABET.charAt( crc & 0x1F ) ) && ( sig
	            .charAt( 1 ) == ChecksumTables.ALPHABET.charAt( crc >> 5 & 0x1F ) ) )
	          {
	            result = true;
	          }
	          
	          return result;
	        }
	      }.checkSignature( data , sig );
	      if ( !verified )
	      {
	        break;
	      }
	      
	      // check the signature's own checksum
	      int crc = 0;
		// Reads signature positions 0-26 here and 27-28 below, so a signature shorter than 29
		// characters that reaches this point throws StringIndexOutOfBoundsException.
		for( int i = 0; i < 27; i ++ )
		{
			crc = ChecksumTables.TABLE[ ( crc ^ ChecksumTables.mapChar( sig.charAt( i ) ) )
				& 0xFF ]
				^ ( crc >> 8 & 0xFF );
		}
		verified = true;
	      verified = verified && ( sig.charAt( 27 ) == ChecksumTables.ALPHABET.charAt( crc & 0x1F ) );
	      verified = verified && ( sig.charAt( 28 ) == ChecksumTables.ALPHABET.charAt( crc >> 5 & 0x1F ) );
	      
	      result = verified;
	    } while ( false );
	    
	    return result;
  }
  
}
