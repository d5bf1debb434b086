/*
 * Runs RESTClient's account calls against an AlarmServer started before each test and stopped
 * after it. signIn reports a Weibo login and returns the user the server answers with, which
 * carries a local id and token. UserManager.setUser keeps that user, and after freshProcess the
 * tests check that it is still there. The bind test passes one user's bind code to another, checks
 * that each side sees the link, and then checks that unbinding clears it.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvolia.musicalarm.rest.RESTClient;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AlarmServer;

/** RESTClient's account and binding calls against the server stand-in, with UserManager keeping the user. */
public class AccountTest extends AppTest {

	private AlarmServer server;

	@Before
	public void startServer() throws Exception {
		server = AlarmServer.start(AlarmServer.PORT, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A Weibo sign-in reported to the server, as the app has it after the Weibo sign-in service. */
	static User signIn(String uid, String name) {
		// The token expires one hour (3,600,000 ms) from now.
		User user = new User().setType(User.ACCOUNT_TYPE_WEIBO).setUid(uid).setToken("weibo-" + uid)
				.setName(name).setNickName(name).setExpiredTime(System.currentTimeMillis() + 3600000);
		return RESTClient.reportWeiboLoginInfo(user);
	}

	@Test
	public void loginAndUserInfoAreReportedAndKept() throws Exception {
		// A user the server has not seen is refused with -1; the signed-in user below gets 0.
		assertEquals(-1, RESTClient.reportUserInfo(new User().setName("alice")));

		User user = signIn("1001", "alice");
		assertTrue(user.getLocalId() > 0);
		user.setProfileImageUrl("http://api.wakeup.example/alice.png").setGender("f");
		assertEquals(0, RESTClient.reportUserInfo(user));
		UserManager.getInstance().setUser(user);

		// After freshProcess the kept user must match the one set, token and profile image
		// included, and the server must still accept it.
		freshProcess();
		User kept = UserManager.getInstance().getUser();
		assertFalse(UserManager.getInstance().isLoginNeeded());
		assertEquals(user.getLocalToken(), kept.getLocalToken());
		assertEquals("http://api.wakeup.example/alice.png", kept.getProfileImageUrl());
		assertEquals(0, RESTClient.reportUserInfo(kept));
	}

	@Test
	public void bindAndUnbind() throws Exception {
		User alice = signIn("1001", "alice");
		UserManager.getInstance().setUser(alice);
		// The ampersand in the name and the query string in the image URL check that these values
		// come back unchanged through the bind calls.
		User bob = signIn("1002", "bob & co");
		RESTClient.reportUserInfo(bob.setProfileImageUrl("http://api.wakeup.example/bob.png?size=big&v=2"));

		// Bob's code lets alice bind to him, after which alice's user names bob and bob's info
		// names alice.
		String code = RESTClient.getBindCode(bob.getLocalToken(), bob.getDevice());
		alice = RESTClient.bindUser(alice, code);
		UserManager.getInstance().setUser(alice);
		assertTrue(UserManager.getInstance().isBinded());
		assertEquals(bob.getLocalId(), alice.getBindUserId());
		assertEquals("bob & co", alice.getBindUserNickName());
		assertEquals("http://api.wakeup.example/bob.png?size=big&v=2", alice.getBindProfileImageUrl());
		assertEquals(alice.getLocalId(), RESTClient.getBindedUserInfo(bob).getBindUserId());
		// A bind code is good once.
		assertNull(RESTClient.bindUser(signIn("1003", "carol"), code));

		// Unbinding clears the link on both sides, and that cleared state is what is kept after
		// freshProcess.
		alice = RESTClient.unbindUser(alice);
		UserManager.getInstance().setUser(alice);
		assertFalse(UserManager.getInstance().isBinded());
		assertNull(RESTClient.getBindedUserInfo(bob));
		freshProcess();
		assertFalse(UserManager.getInstance().isBinded());
	}

	@Test
	public void badAddressGivesNoAnswerInsteadOfWaiting() throws Exception {
		// The call runs on its own thread so that get, with a 10-second timeout, fails the test if
		// it hangs; the bad address must yield an empty list.
		FutureTask<List<String>> call = new FutureTask<List<String>>(
				() -> RESTClient.getRadioPlaylist("http://api.alarmservice.example:48080/radio/my station"));
		new Thread(call).start();
		assertTrue(call.get(10, TimeUnit.SECONDS).isEmpty());
	}
}
