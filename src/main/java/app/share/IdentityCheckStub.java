/*
 * Answers the remote service's long-link identity check. reset builds a fresh identify task from
 * account, ack and device data. getChallenge returns that task's result bytes and stores the
 * array's hashCode as a UTF-8 decimal string, which getSignature then returns. verify parses the
 * server reply: status 405 persists the account and signs it out, and otherwise status 200 decides
 * success and is passed to the callback service when its binder is alive. reset must run before
 * getChallenge, or request is null, and getSignature returns null until getChallenge has run after
 * the last reset.
 */
package app.share;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mars.stn.StnLogic;

import java.nio.charset.Charset;

class IdentityCheckStub extends MarsIdentityCheck.Stub {

    private static final String TAG = "Mars.IdentityCheckStub";

    private MarsService2 callback;
    private MarsTask request;
    /**
     * Set by getChallenge and cleared by reset; getSignature returns it as it is, so it is null
     * between a reset and the next getChallenge.
     */
    private byte[] hashBuffer;

    IdentityCheckStub(MarsService2 callback) {
        this.callback = callback;
    }


    @Override
    public void reset() {
        request = null;
        hashBuffer = null;
        // Both fields are cleared before the rebuild, so if buildIdentityRequest throws, request
        // stays null rather than keeping the previous task.
        this.request = buildIdentityRequest();
    }

    @Override
    public byte[] getChallenge() throws RemoteException {
        final byte[] identifyReqBuf = request.fetchResult();
        // Arrays do not override hashCode, so this is the identity hash of this buffer object, not
        // of its bytes; for example a hashCode of 12345 becomes the five bytes of "12345".
        int hashCode = identifyReqBuf.hashCode();
        this.hashBuffer = String.valueOf(hashCode).getBytes(Charset.forName("UTF-8"));
        Logger.debug(TAG, "stn task identifyReqBuf : hashCodeBuffer : " + hashBuffer);
        return identifyReqBuf;
    }

    @Override
    public byte[] getSignature() {
        return hashBuffer;
    }

    @Override
    public int getVersion() {
        return StnLogic.ECHECK_NOW;
    }

    @Override
    public boolean verify(byte[] resp, byte[] challenge) {
        try {
            HttpResponse result = ProtoParser.parseResponse(resp);
            Logger.debug(TAG, "stn task onLongLinkIdentifyResp : hashCodeBuffer : " + challenge);
            // 405 ends the current session
            if (result.statusCode == 405) {
                Logger.warn(TAG, "token valid = " + !TextUtils.isEmpty(AccountManager.getInstance().getDevToken()));

                // persistAccount runs before signOut, and the method returns false here without
                // calling setEnabled on the callback.
                AccountManager.getInstance().persistAccount();
                AccountManager.getInstance().signOut();
                return false;
            }

            boolean ok = result.statusCode == 200;
            // setEnabled is only sent when a callback exists and its binder is alive; the result
            // is returned either way.
            if (callback != null && callback.asBinder().isBinderAlive()) {
                callback.setEnabled(ok);
                Logger.debug(TAG, "stn task onLongLinkIdentifyResp : ok : mIdentifySuccess:" + ok);
            }
            return ok;
        } catch (Exception e) {
            Logger.debug(TAG, "stn task onLongLinkIdentifyResp exception");
        }
        return false;
    }

    private static MarsTask buildIdentityRequest() {
        IdentifyRequest request = new IdentifyRequest();
        request.accountId = AccountManager.getInstance().getUid();
        request.maxSyncCount = AckManager.getInstance().getMaxSyncCount();
        request.maxAckCount = AckManager.getInstance().getMaxAckCount();
        // isTablet is checked first, so a device reporting both gets 2; a TV that is not a tablet
        // gets 3, and anything else gets 1.
        request.deviceType = DeviceUtils.isTablet() ? 2 : DeviceUtils.isTv() ? 3 : 1;
        request.screenSize = StringUtils.getScreenSize(AppContext.get());
        return MarsTaskRegistry.createTask(1000, request);
    }

    @Override
    public int getStatus() {
        return 10;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
