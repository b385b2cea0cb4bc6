/*
 * Walks the code login on WelcomActivity using Robolectric and the test server from WithServer.
 * The success test asks for a code, types the code the server holds and logs in. It then checks
 * that MainActivity starts, the uid and tid are saved, two teams are stored and the IM self id is
 * set. It also checks that both requests went over TLS. The refusal test taps through empty and
 * wrong input and counts the toasts, then confirms that nothing was saved or started.
 */
package com.SolsaNia;

import android.widget.EditText;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.utils.DBHelper;
import com.tencent.imsdk.IMCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithServer {

	@Test
	public void codeLoginSavesTheUserAndTeamsThenOpensMain() {
		WelcomActivity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		((EditText) Support.find(activity, R.id.et_phone)).setText("13800000001");
		// The code must be requested first: the test waits for the sent toast before reading the
		// code the server made for this phone.
		Support.find(activity, R.id.tv_getcode).performClick();
		Support.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) Support.find(activity, R.id.et_code)).setText(server.codeOf("13800000001"));
		Support.find(activity, R.id.btn_login).performClick();

		assertEquals(MainActivity.class.getName(), Support.waitStarted(activity).getComponent().getClassName());
		// The saved uid 1 and tid 10, the two stored teams and IM self "1" are what the server's
		// login answer leaves behind.
		assertEquals(1, SPUtil.instance.getUid(activity));
		assertEquals(10, SPUtil.instance.getTid(activity));
		assertEquals(2, new DBHelper(activity).getTeams(1).size());
		assertEquals("1", IMCloud.getSelf());
		// the phone and its code went over TLS only
		assertTrue(server.tls.containsAll(Arrays.asList("/api/get_phone_code", "/api/user_code_login")));
	}

	@Test
	public void emptyFieldsSendNothingAndARefusedLoginShowsItsMessage() {
		WelcomActivity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		EditText phone = Support.find(activity, R.id.et_phone);
		EditText code = Support.find(activity, R.id.et_code);
		// Four taps in turn: get code with no phone, login with no phone, login with no code,
		// login with the wrong code 0000. They give two phone toasts, one code toast and the
		// server's error, four in all.
		Support.find(activity, R.id.tv_getcode).performClick();
		Support.find(activity, R.id.btn_login).performClick();
		phone.setText("13800000001");
		Support.find(activity, R.id.btn_login).performClick();
		code.setText("0000");
		Support.find(activity, R.id.btn_login).performClick();
		Support.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		Support.settle();

		// a request for an empty field would show one more answer
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("请输入手机号"));
		assertTrue(ShadowToast.showedToast("请输入验证码"));
		// A refused login saves no uid, stores no teams and starts no screen.
		assertEquals(0, SPUtil.instance.getUid(activity));
		assertEquals(0, new DBHelper(activity).getTeams(1).size());
		assertNull(Support.started(activity));
	}
}
