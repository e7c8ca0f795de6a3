package me.ObroZa.ZiWei;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Registration check. reg.dat holds this install's serial (Fsoftsn) on its first line and the code
 * the user entered, "part-part-part", on its second.
 */
public class CSoftReg {
	public String Fsoftsn = "";
	private Context m_context;
	private String m_file;
	private String m_code = "";

	public CSoftReg(Context context) {
		m_context = context;
	}

	/** Reads reg.dat; a new install takes its serial from the device id, or makes one, and keeps it. */
	public void Create(String regFile) {
		m_file = regFile;
		try {
			File f = new File(regFile);
			byte[] b = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			in.read(b);
			in.close();
			String[] lines = new String(b, "UTF-8").split("\n");
			Fsoftsn = lines[0].trim();
			m_code = lines.length > 1 ? lines[1].trim() : "";
		} catch (Exception e) {
		}
		if (Fsoftsn.length() == 0) {
			Fsoftsn = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (Fsoftsn == null || Fsoftsn.length() == 0)
				Fsoftsn = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			Fsoftsn = Fsoftsn.toUpperCase();
			Save();
		}
	}

	public void SaveCode(String code) {
		m_code = code;
		Save();
	}

	private void Save() {
		try {
			FileOutputStream out = new FileOutputStream(m_file);
			out.write((Fsoftsn + "\n" + m_code).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	public boolean ChkNumA() {
		return ChkPart(0);
	}

	public boolean ChkNumB() {
		return ChkPart(1);
	}

	public boolean ChkNumC() {
		return ChkPart(2);
	}

	/**
	 * Part i is right when its digest equals slice i of the digest of G_Key and Fsoftsn: the check
	 * holds no code, and none can be worked out from it.
	 */
	private boolean ChkPart(int i) {
		String[] part = m_code.split("-");
		if (part.length != 3)
			return false;
		byte[] want = Digest(Global.G_Key + Fsoftsn), got = Digest(part[i]);
		for (int k = 0; k < 10; k++)
			if (got[k] != want[i * 10 + k])
				return false;
		return true;
	}

	private static byte[] Digest(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			return new byte[32];
		}
	}
}
