package MITI.license;

import MITI.messages.Licensing.LICD;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * These constants are the literal values expected inside license files. The helpers are static.
 */
public class LicensingUtil {
	
	public static final String ANY = "any";        // Any host is valid
	public static final String NONE = "none";      // No expiration date
	public static final String UNLIMITED = "unlimited";
	public static final String DATE_FORMAT = "yyyy-MM-dd";   // The date format of the license file

	/**
	 * Return todays date in YYYY-MM-DD format. Anything with a date 
	 * which comes alphabetically before this string has expired.
	 * The expiration date is therefore valid for the whole day.
	 */
	public static String getTodaysDate() {
		// Uses the default time zone, so the day on which a license expires follows the local
		// clock.
		Date date = new Date();
		return (new SimpleDateFormat(DATE_FORMAT)).format(date.getTime(), 
				(new StringBuffer("")),new FieldPosition(0)).toString();
	}
	
	private static String PUBLIC_KEY = "pub.key";
	/**
	 * The key is cached after the first successful load. A failed load is not cached and is
	 * retried on the next call.
	 */
	private static PublicKey pubKey = null;
	
	/**
	 * Load the public key from the root of the classpath (cached after the first load)
	 */
	public static PublicKey getPublicKey()
	throws LicensingException {
		if (pubKey!=null)
			return pubKey;
		try {
			InputStream is = LicensingUtil.class.getResourceAsStream("/"+PUBLIC_KEY);
			byte[] encodedPublicKey = new byte[is.available()];
			is.read(encodedPublicKey);
			// The resource holds Base64 text. The MIME decoder tolerates line breaks. The decoded
			// bytes are an X.509-encoded DSA public key.
			X509EncodedKeySpec  pubKeySpec = new X509EncodedKeySpec(Base64.getMimeDecoder().decode(encodedPublicKey));
			is.close();
			
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			pubKey = keyFactory.generatePublic(pubKeySpec);
			
		} catch (IOException e) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		} catch (InvalidKeySpecException ex2) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		}		
		return pubKey;
	}
			
	/**
	 * Verify the signature of the license file (without key tag) with the signature
	 * @throws LicensingException If the public key file was not found,
	 *   if the license file does not match signature or if the data is corrupt
	 */
	public static void validateLicense(String signedData, String signature)
	throws LicensingException {
		// A missing or empty key is reported as invalid before any decoding takes place.
		if(signature==null || signature.isEmpty()) {
			throw new LicensingException(LICD.ERR_INVALID_LICENSE_KEY.getMessage("<empty>"));
		}
		try {
			PublicKey pubkey = getPublicKey();
			// Uses the basic decoder, so the Key value must be Base64 on a single line.
			byte[] decodedSignatureBytes = Base64.getDecoder().decode(signature);
			Signature sig= Signature.getInstance("DSA");
			sig.initVerify(pubkey);
			// The signed bytes are the UTF-16 encoding of the text: big-endian with a leading byte
			// order mark. The signer must use the same encoding.
			sig.update(signedData.getBytes("UTF-16"));
			if (!sig.verify(decodedSignatureBytes)) {
				throw new LicensingException(LICD.ERR_INVALID_LICENSE_KEY.getMessage(signature));
			}
		} catch (IOException e) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		} catch (InvalidKeyException ex1) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		} catch (SignatureException ex2) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		}
	}
}
