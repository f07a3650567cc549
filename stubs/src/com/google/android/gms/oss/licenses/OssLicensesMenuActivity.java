// Stand-in for play-services-oss-licenses OssLicensesMenuActivity: an empty screen (no bundled licence list).
package com.google.android.gms.oss.licenses;

import android.app.Activity;

public class OssLicensesMenuActivity extends Activity {
}
