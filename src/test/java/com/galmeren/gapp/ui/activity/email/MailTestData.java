package com.galmeren.gapp.ui.activity.email;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;

import easserver.EasServer;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app's own tables with one account and the given inbox mails, for the mail tests. */
final class MailTestData {

	/**
	 * Static fields outlive a test, so the pause, wipe, ping and paging state is reset before the
	 * tables are rebuilt.
	 */
	static void setUp(Application app, TaskData... inbox) {
		EASSync.paused = false;
		PolicyManager.deviceWipePending = false;
		PingService.accounts = null;
		PingService.pendingCount = 0;
		EmailExpList.pageNumber = 1;
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.createAllTables();
		// Column names and values line up index by index, 18 of each. The password is stored plain
		// here, and useServer replaces it with the encrypted form.
		db.insertRow("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN",
				"EMAIL", "PIN", "CONFIRM_PIN", "SERVER_TYPE", "SIGNATURE", "POLICY", "LAST_LOGIN", "REMEMBER_PIN",
				"ATT_ENABLED", "INACTIVE_TIME", "MAX_ATT_SIZE", "IGNORE_SSL", "ACCOUNT_TYPE" },
				new String[] { "127.0.0.1:1", "0", "ann", "secret", "", "ann@example.com", "", "", "12.1", "",
						"", "0", "-1", "1", "0", "-1", "0", "1" });
		db.insertRow("DB_EAS_SETTINGS", new String[] { "COLLECTION", "SAVE_SENT_MESSAGES", "EMAIL_THEME",
				"MAIL_ALERT_TONE" }, new String[] { "EMAIL", "1", "0", "" });
		db.close();
		new SyncKeyDao(app).createTable();
		EmailDao dao = new EmailDao(app);
		dao.createTables(app);
		// Inbox mails go straight into the synced mail table. When none are given, the inbox is
		// empty.
		for (TaskData mail : inbox)
			dao.insertEmail("DB_EAS_EMAIL", mail);
		dao.close();
	}

	/** Points the stored account at the server stand-in. */
	static void useServer(Application app, EasServer server, String password) {
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.writeAccount("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "PASSWORD" },
				new String[] { server.getServerName(), SyncSchedules.encryptText(password) });
		db.close();
		EASController.getInstance(app);
	}

	/**
	 * readStatus "0" is unread and "1" is read. Mails with larger times sort higher in the list.
	 */
	static TaskData mail(String serverId, String from, String subject, String body, String readStatus,
			long time) {
		TaskData mail = new TaskData();
		mail.setServerId(serverId);
		mail.setFrom(from);
		mail.setTo("ann@example.com");
		mail.setSubject(subject);
		mail.setBody(body);
		mail.setReadStatus(readStatus);
		mail.setModifiedTime(time);
		mail.setMessageClass("IPM.Note");
		mail.setFolderName("Inbox");
		return mail;
	}

	static void idle() {
		// Runs only what is queued on the main looper; background threads are not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
