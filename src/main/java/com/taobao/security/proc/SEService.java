/*
 * An abstract Service with two checks for subclasses. hasRooted looks for a file named su in six
 * binary directories. comeFromSec is true only when the Intent carries EXTRA_FROM_SECURITY set to
 * true, and it treats a null Intent or a missing extra as false.
 */
package com.taobao.security.proc;

import android.app.Service;
import android.content.Intent;

import java.io.File;

/**
 * 安全服务的基类
 */
public abstract class SEService extends Service
{
	/**
	 * 安全模块发出的Intent上带有的标记
	 */
	public static final String EXTRA_FROM_SECURITY = "com.taobao.security.proc.FROM_SECURITY";

	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/",
			"/system/sbin/", "/vendor/bin/", "/su/bin/" };

	public boolean hasRooted()
	{
		for (String dir : SU_DIRS)
		{
			if (new File(dir + "su").exists())
				return true;
		}
		return false;
	}

	public boolean comeFromSec(Intent intent)
	{
		return intent != null && intent.getBooleanExtra(EXTRA_FROM_SECURITY, false);
	}
}
