/*
 * Maps the configured risk level to a localized send-title string.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

public class RiskTextResources {
	/**
	 * Resource ids indexed by risk level, lowest level first.
	 */
	private static int[] sendCheckToastIds = new int[] {
                R.string.risk_send_check_toast1,
                R.string.risk_send_check_toast2,};
	
	//receive text
	private static int []receiveCheckToastIds = new int[] {
		        R.string.risk_receive_check_toast1,
		        R.string.risk_receive_check_toast2,};
	
	private static int []sendTitleIds = new int[] {
		        R.string.risk_send_title1,
		        R.string.risk_send_title2,};
	private static int []receiveTitleIds = new int[] {
		        R.string.risk_receive_title1,
		        R.string.risk_receive_title2,};
	
    public static String getRiskSendTitle(Context context) {
    	int riskLevel = RiskConfig.getRiskLevel();
        // Levels above the last index are clamped to it. With two titles, level 0 picks the first,
        // and level 1 or 5 picks the second.
        riskLevel = Math.min(riskLevel, sendTitleIds.length - 1);
        String text = context.getResources().getString(sendTitleIds[riskLevel]);
        return text;
    }
}
