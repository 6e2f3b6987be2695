// Stands in for the account part of the app's web server: Tools/Login.aspx, GetUserInfo.aspx,
// UpdateInfomation.aspx, UpdatePassword.aspx, FindPassword.aspx and the web service
// Tools/WebService.aspx (op=GetUserInfo, op=UpdateSystemInfo) used by MobileTool.WebService.
// Sign-in is tied to paid registration: the account table starts empty and only a test's own
// HostServer.addAccount call fills it.
package com.bratadex.host;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.bratadex.host.HostServer.cmd;
import static com.bratadex.host.HostServer.param;

public final class HostAccounts
{
	/** One stored account; pass is Base64 of the password, as the app sends it. */
	public static final class Account
	{
		public final String user;
		public volatile String pass, nick, sex, birthday, memo, email;

		Account(String user)
		{
			this.user = user;
		}
	}

	// Login statuses the app knows: 1 logged in, 2 user error, 3 password error.
	static final int OK = 1, USER_ERROR = 2, PASS_ERROR = 3;

	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	static final List<String> mailed = new ArrayList<String>();

	private HostAccounts() {}

	static void add(String user, String password, String nick, String sex, String birthday, String memo, String email)
	{
		Account a = new Account(user);
		// The app sends Base64 of password.getBytes() in the same JVM, so the default charset matches.
		a.pass = Base64.getEncoder().encodeToString(password.getBytes());
		a.nick = nick;
		a.sex = sex;
		a.birthday = birthday;
		a.memo = memo;
		a.email = email;
		accounts.put(user, a);
	}

	static Account get(String user)
	{
		return accounts.get(user);
	}

	static int count()
	{
		return accounts.size();
	}

	static void clear()
	{
		accounts.clear();
		synchronized (mailed) { mailed.clear(); }
	}

	private static int check(String user, String pass)
	{
		Account a = accounts.get(user);
		if (a == null) return USER_ERROR;
		return a.pass.equals(pass) ? OK : PASS_ERROR;
	}

	/** user, pass (Base64) → "cmd:status|nick"; on an error the second field is the user name. */
	static HostServer.Reply login(Map<String, String> q)
	{
		String user = param(q, "user");
		int status = check(user, param(q, "pass"));
		if (status != OK) return cmd(status + "|" + user);
		HostServer.logins.incrementAndGet();
		return cmd(status + "|" + accounts.get(user).nick);
	}

	/** user, pass → "cmd:nick|status|birthday|memo|sex"; status 1 only for a known account and password. */
	static HostServer.Reply userInfo(Map<String, String> q)
	{
		String user = param(q, "user");
		int status = check(user, param(q, "pass"));
		if (status != OK) return cmd("|" + status + "|||");
		Account a = accounts.get(user);
		return cmd(a.nick + "|" + status + "|" + a.birthday + "|" + a.memo + "|" + a.sex);
	}

	/** user, pass, sex, nick, birth, intro → stored on the account; "cmd:1", else the login status. */
	static HostServer.Reply updateInfo(Map<String, String> q)
	{
		String user = param(q, "user");
		int status = check(user, param(q, "pass"));
		if (status == OK)
		{
			Account a = accounts.get(user);
			a.sex = param(q, "sex");
			a.nick = param(q, "nick");
			a.birthday = param(q, "birth");
			a.memo = param(q, "intro");
		}
		return cmd("" + status);
	}

	/** user, oldpass, newpass (Base64) → the new password stored; "cmd:1", else the login status. */
	static HostServer.Reply updatePassword(Map<String, String> q)
	{
		String user = param(q, "user");
		int status = check(user, param(q, "oldpass"));
		if (status == OK) accounts.get(user).pass = param(q, "newpass");
		return cmd("" + status);
	}

	/** email → "cmd:1" and a reminder logged for a stored account's address, else "cmd:2". */
	static HostServer.Reply findPassword(Map<String, String> q)
	{
		String email = param(q, "email");
		for (Account a : accounts.values())
		{
			if (a.email != null && a.email.equalsIgnoreCase(email))
			{
				synchronized (mailed) { mailed.add(a.email); }
				return cmd("1");
			}
		}
		return cmd("2");
	}

	/**
	 * op=GetUserInfo&user=&pass= → "ds=anyType{LoginStatus=<status>; NickName=<nick>; };" (the
	 * nick only when logged in and set), read by Setting.GetDataFromDataTable;
	 * op=UpdateSystemInfo&info= → "1", the report counted.
	 */
	static HostServer.Reply webService(Map<String, String> q)
	{
		String op = param(q, "op");
		if (op.equals("GetUserInfo"))
		{
			String user = param(q, "user");
			int status = check(user, param(q, "pass"));
			String nick = status == OK ? accounts.get(user).nick : "";
			if (status == OK) HostServer.logins.incrementAndGet();
			return HostServer.text("ds=anyType{LoginStatus=" + status + "; " + (nick == null || nick.equals("") ? "" : "NickName=" + nick + "; ") + "};");
		}
		if (op.equals("UpdateSystemInfo"))
		{
			HostServer.systemReports.add(param(q, "info"));
			return HostServer.text("1");
		}
		return null;
	}
}
