/*
 * Checks the Authorization header built by GStoneAuthProvider by parsing it with a regex and
 * computing the HMAC-SHA1 signature again on its own.
 */
package com.velvato.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class GStoneAuthProviderTest {

	/**
	 * Groups: 1 id, 2 numeric timestamp, 3 nonce, 4 Base64 mac; the id may be empty, but the nonce
	 * and mac may not.
	 */
	private static final Pattern HEADER = Pattern.compile(
			"MAC id=\"([^\"]*)\",ts=\"(\\d+)\",nonce=\"([^\"]+)\",mac=\"([^\"]+)\"");

	@Test
	public void signsUserTimeNonceMethodHostAndPathWithTheToken() throws Exception {
		GStoneAuthProvider provider = new GStoneAuthProvider(7, "secret");
		provider.init("http://api.example/usr/Login.do?v=1.0.3", "POST");

		Matcher m = HEADER.matcher(provider.getAuthorizationString());
		assertTrue(m.matches());
		assertEquals("7", m.group(1));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA1"));
		// Id, timestamp, nonce, method, host, and path with query are joined with no separators
		// and signed with the token as key.
		String signed = "7" + m.group(2) + m.group(3) + "POST" + "api.example" + "/usr/Login.do?v=1.0.3";
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes())), m.group(4));
	}

	@Test
	public void givesAnEmptyStringBeforeInit() {
		// Before init nothing is signed, and the header comes back empty.
		assertEquals("", new GStoneAuthProvider("u1", "secret").getAuthorizationString());
	}
}
