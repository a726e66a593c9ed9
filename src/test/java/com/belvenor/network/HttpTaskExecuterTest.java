/*
 * Tests how HttpTaskExecuter.getStatus turns a JSON reply into a Status or an ExceptionUtil, and
 * runs a live register, login and current-user sequence against the stub server. Status "0"
 * returns normally, while any other status, unparsable text or null throws with a message. Status
 * "-1" also clears the login state kept in Sp. The round trip must run in order: request an SMS,
 * register with the code the stub recorded, log in, store the token, then fetch the current user.
 */
package com.belvenor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belvenor.AppTestBase;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.stub.StubServer;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.Sp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpTaskExecuterTest extends AppTestBase {

	/**
	 * Only getStatus is called on this instance in this class.
	 */
	private final HttpTaskExecuter executer = new HttpTaskExecuter(null, "", -1);

	/**
	 * Returns the thrown message; if getStatus returns normally, fail throws, so the null return
	 * is never reached.
	 */
	private String messageOf(String reply) {
		try {
			executer.getStatus(reply);
			fail("no exception for " + reply);
			return null;
		} catch (ExceptionUtil e) {
			return e.getMessage();
		}
	}

	@Test
	public void getStatusReturnsSuccessAndThrowsEachRefusalWithItsMessage() throws Exception {
		assertEquals("0", executer.getStatus("{\"status\":\"0\",\"msg\":\"\",\"data\":{}}").getStatus());
		assertEquals("密码错误", messageOf("{\"status\":\"1\",\"msg\":\"密码错误\",\"data\":{}}"));
		// Non-JSON text gives an empty message, while null gives its own fixed message.
		assertEquals("", messageOf("<html>not json</html>"));
		assertEquals("数据为空", messageOf(null));
	}

	@Test
	public void statusMinusOneLogsTheUserOut() {
		loginNewUser("out");
		assertEquals("请先登录", messageOf("{\"status\":\"-1\",\"msg\":\"请先登录\",\"data\":{}}"));
		assertFalse(Sp.getInstance().getBoolean("IS_LOGIN"));
		assertEquals("", Sp.getInstance().getString("TOKEN"));
		assertNull(Sp.getInstance().getSerializable("USER"));
	}

	@Test
	public void registerLoginAndCurrentUserRoundTripAgainstTheServer() {
		// Builds an 11-digit number; for example nanoTime 123456789 gives 33456790 + 10000000, so
		// the mobile is "13843456790".
		String mobile = "138" + (10000000 + System.nanoTime() % 89999999);
		long epoch = System.currentTimeMillis() / 1000;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("epoch", epoch + "");
		map.put("psk_id", "v1");
		map.put("rand", "7");
		// The signed text joins the parameters in alphabetical key order with no separators, then
		// appends URLs.getMessageAdd().
		String text = "epoch=" + epoch + "mobile=" + mobile + "psk_id=v1rand=7" + URLs.getMessageAdd();
		// The signature is a SHA-1 hash, hashed twice more with SHA-256.
		map.put("sig", EncryptUtil.Encrypt(EncryptUtil.Encrypt(EncryptUtil.Encrypt(text, "SHA-1"), "SHA-256"), "SHA-256"));
		call(HttpMethod.POST, URLs.sendMessage(), map);

		map.clear();
		map.put("provider", "mobile");
		map.put("identifier", mobile);
		map.put("secret", "pass123");
		map.put("sms_code", StubServer.lastSmsCode(mobile));
		call(HttpMethod.POST, URLs.getRegisterURL(), map);

		map.clear();
		map.put("provider", "mobile");
		map.put("identifier", mobile);
		map.put("secret", "pass123");
		Status login = call(HttpMethod.POST, URLs.getLoginURL(), map);
		// The token is saved under TOKEN before the current-user request is made.
		Sp.getInstance().save("TOKEN", login.getData().getToken().getToken());

		Status current = call(HttpMethod.GET, URLs.getCurrent(), null);
		assertEquals(login.getData().getUser().getId(), current.getData().getUser().getId());
		assertEquals(mobile, current.getData().getUser().getMobile());
	}
}
