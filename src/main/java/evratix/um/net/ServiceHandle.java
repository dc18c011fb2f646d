package evratix.um.net;

import evratix.framework.runtime.protocols.HttpPostRuntimeClientProtocol;
import evratix.um.com.Settings;
import evratix.um.net.newbean.BaseRes;
import evratix.um.net.newbean.FetchVdResult;
import evratix.um.net.newbean.LoginResult;
import evratix.um.net.newbean.ParaFromPda;
import evratix.um.net.newbean.UserResInfo;

/**
 * The server's methods: each is one remote invoke at the address in Settings, the method name
 * being the server's.
 */
public class ServiceHandle {

	/** The server's invoke URL, on Settings.UdpIp. */
	public static final String SERVICE_URL = "http://%s/Evratix.UM.Web/RuntimeService.ashx";

	public static final String REMOTE_END_POINT = "UMService";

	private static Object invoke(String methodName, Object... parameters) {
		HttpPostRuntimeClientProtocol protocol = new HttpPostRuntimeClientProtocol();
		protocol.setUrl(String.format(SERVICE_URL, Settings.getInstance().UdpIp));
		return protocol.invoke(REMOTE_END_POINT, methodName, parameters);
	}

	/** Has the server send an identify code to the phone number. */
	public static LoginResult GetIdentifyCode(UserResInfo para) {
		return (LoginResult) invoke("GetIdentifyCode", para);
	}

	/** Checks the identify code sent to the phone number; on success the result names the account. */
	public static LoginResult CheckIdentifyCode(ParaFromPda para) {
		return (LoginResult) invoke("CheckIdentifyCode", para);
	}

	/** Sets a new password for an account whose identify code was checked. */
	public static BaseRes ResetPassword(String userId, String newPassword) {
		return (BaseRes) invoke("ResetPassword", userId, newPassword);
	}

	/** The cameras of the video map. */
	public static FetchVdResult FetchVdInfo() {
		return (FetchVdResult) invoke("FetchVdInfo");
	}

	/** Has the server mail the way to recover the password to the address. */
	public static BaseRes FindPasswordByEmail(String email) {
		return (BaseRes) invoke("FindPasswordByEmail", email);
	}
}
