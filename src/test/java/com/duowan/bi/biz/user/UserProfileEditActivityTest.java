/*
 * Checks that a signed-in user's profile edit reaches the stub server's store, the login model and
 * the profile page. Before each test, a user record is added to the class-wide stub server's
 * store, and a login is built from that same record. After each test, the login is cleared and the
 * record is removed, so every test starts from the old name. One test walks from the profile
 * page's name to the edit screen, saves three fields and checks every place they should appear.
 * The other checks that a blank name is refused and nothing changes.
 */
package com.duowan.bi.biz.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.doutu.DoutuImgPopupWindowTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** Editing one's own profile, opened from the name on one's profile page: the server keeps it and the page shows it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileEditActivityTest {
    /**
     * The same uid keys the stored record, the saved login and the profile launch, so the page
     * opened is the signed-in user's own.
     */
    private static final long UID = 20090;
    private static StubServer server;
    /**
     * The assertions read the saved fields back from this object, the same instance that was added
     * to the store.
     */
    private JsonObject user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void signIn() {
        user = new JsonObject();
        user.addProperty("uid", UID);
        user.addProperty("sNickname", "旧名字");
        user.addProperty("sRemark", "");
        user.addProperty("eGender", 1);
        // The record is registered before the login is saved, so the server already knows the uid
        // when the screens ask for it.
        server.store().add("users", user);
        UserProfile profile = new UserProfile();
        profile.tId = new UserId();
        profile.tId.lUid = UID;
        // The login's base fields are converted from the stored record, so page, store and model
        // all start with the old name.
        profile.tBase = Store.as(user, UserBase.class);
        UserModel.saveLogin(profile, UserModel.LoginType.PHONE);
        // The token is set on the profile the model now holds, after saveLogin, so requests from
        // the screens carry one.
        UserModel.getUserProfile().tId.sAccessToken = "token";
    }

    @After
    public void signOut() {
        // The login is cleared before the record is removed; the next @Before adds a fresh record
        // with the old name and gender 1.
        UserModel.clearLogin();
        server.store().remove("users", user);
    }

    @Test
    public void theEditedProfileIsSavedAndShown() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewerLauncher.openUserProfile(caller, UID, "我");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView name = profile.findViewById(R.id.nickname_tv);
        // waitFor pumps the main looper until the page shows the old name, which means its load
        // has finished before the name is clicked.
        DouTuMainFragmentTest.waitFor(() -> "旧名字".contentEquals(name.getText()));
        name.performClick();
        // The click must have started the edit screen; the same intent is then replayed to build
        // it.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserProfileEditActivity.class.getName(), intent.getComponent().getClassName());

        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_nickname_et)).setText("新名字");
        ((EditText) edit.findViewById(R.id.edit_remark_et)).setText("天天斗图");
        ((RadioButton) edit.findViewById(R.id.edit_gender_female_rb)).setChecked(true);
        // The save button is found by its label anywhere in the window.
        DoutuImgPopupWindowTest.findText(edit.getWindow().getDecorView(), "保存").performClick();
        // Finishing marks that the save request has answered; the checks below run only after
        // that.
        DouTuMainFragmentTest.waitFor(edit::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", Store.text(user, "sNickname"));
        assertEquals("天天斗图", Store.text(user, "sRemark"));
        // Checking the female radio button turns the seeded gender 1 into "2" in the store.
        assertEquals("2", Store.text(user, "eGender"));
        assertEquals("新名字", UserModel.getUserProfile().tBase.sNickname);
        // The name view found before the edit opened is updated in place; the profile page is
        // never rebuilt.
        assertEquals("新名字", name.getText().toString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the edit screen is started directly, with no profile page in between.
        UserProfileEditActivity.start(caller);
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit_nickname_et)).setText("  ");
        DoutuImgPopupWindowTest.findText(edit.getWindow().getDecorView(), "保存").performClick();

        // No waitFor is needed: the refusal is expected synchronously on the click, before any
        // request.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("旧名字", Store.text(user, "sNickname"));
        // A refused save must leave the user signed in.
        assertTrue(UserModel.isLogined());
    }
}
