/*
 * Stand-in for the app's server, which is not part of this code and can't be had here. A small
 * HTTP server on loopback: at ServiceHandle's URL it reads the posted InvokeContext with the
 * project's serializer, runs the method it names and answers with an InvokeContext holding the
 * return value, or a RuntimeError with code and message when the call fails (a method it doesn't
 * know fails too). It keeps its state in memory; "sending" an identify code or a mail is printing
 * it. The cameras of the video map come from cameras.csv beside this file. It also serves the
 * update list Evratix.ClientUpdate.Web/UpList.aspx, built from the packages in a folder (by default
 * updates/ beside this file: each package a file, its type, version and summary in a .properties
 * file beside it), and those packages at the list's download URLs.
 *
 * Run: java -cp target/classes:target/test-classes stubserver.AppServer PORT
 */
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import evratix.framework.runtime.ApplicationRuntimeException;
import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.RuntimeError;
import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.BaseRes;
import evratix.um.net.newbean.FetchVdResult;
import evratix.um.net.newbean.LoginResult;
import evratix.um.net.newbean.ParaFromPda;
import evratix.um.net.newbean.PcVdoInfo;
import evratix.um.net.newbean.UserResInfo;

public class AppServer
{
    /** The error code of a call to a method the server doesn't know. */
    public static final int UNKNOWN_METHOD = 404;

    /** Where UpUtils finds the update list, and where the packages are downloaded from. */
    public static final String UPDATE_PATH = "/Evratix.ClientUpdate.Web/";

    private final HttpServer server;
    private final File updates;
    private final Random random = new Random();
    private final Map<String, String> identifyCodes = new ConcurrentHashMap<String, String>();
    private final Set<String> checkedAccounts = ConcurrentHashMap.newKeySet();
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    /**
     * A port of 0 takes a free one; getPort tells which.
     */
    public AppServer(int port) throws IOException, URISyntaxException
    {
        this(port, new File(AppServer.class.getResource("updates").toURI()));
    }

    /**
     * Serves the update packages of that folder.
     */
    public AppServer(int port, File updates) throws IOException
    {
        this.updates = updates;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(URI.create(String.format(ServiceHandle.SERVICE_URL, "host")).getPath(), this::invoke);
        server.createContext(UPDATE_PATH + "UpList.aspx", this::updateList);
        server.createContext(UPDATE_PATH + "files/", this::updateFile);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /** The host:port to put in the app's Server_Address setting. */
    public String getAddress()
    {
        return server.getAddress().getHostString() + ":" + getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The last identify code issued to the phone number, or null. */
    public String lastIdentifyCode(String phoneNo)
    {
        return identifyCodes.get(phoneNo);
    }

    /** The account's password, or null while none was set. */
    public String password(String userId)
    {
        return passwords.get(userId);
    }

    private void invoke(HttpExchange exchange) throws IOException
    {
        InvokeContext answer = new InvokeContext();
        try
        {
            InvokeContext request = (InvokeContext) new ObjectBinaryInput(exchange.getRequestBody()).readObject();
            answer.setMethodName(request.getMethodName());
            answer.setReturnValue(call(request.getMethodName(), request.getArguments()));
        }
        catch (RuntimeException ex)
        {
            int code = ex instanceof ApplicationRuntimeException ? ((ApplicationRuntimeException) ex).getErrorCode() : 500;
            log("failed: " + ex);
            answer.setInnerException(new RuntimeError(code, ex, false));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectBinaryOutput output = new ObjectBinaryOutput(bytes);
        output.writeObject(answer);
        output.flush();
        send(exchange, 200, bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody())
        {
            output.write(body);
        }
    }

    /**
     * One record a package, each ended by "|": type, file name, version, summary and download URL,
     * each URL-encoded and ended by "$" but the last.
     */
    private void updateList(HttpExchange exchange) throws IOException
    {
        StringBuilder list = new StringBuilder();
        File[] packages = updates.listFiles((dir, name) -> name.endsWith(".properties"));
        Arrays.sort(packages);
        for (File data : packages)
        {
            Properties update = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8))
            {
                update.load(reader);
            }
            String url = "http://" + getAddress() + UPDATE_PATH + "files/" + update.getProperty("file");
            list.append(encode(update.getProperty("type"))).append('$').append(encode(update.getProperty("file")))
                    .append('$').append(encode(update.getProperty("version"))).append('$')
                    .append(encode(update.getProperty("summary"))).append('$').append(encode(url)).append('|');
        }
        log("update list: " + packages.length + " packages");
        send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String field)
    {
        return URLEncoder.encode(field, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private void updateFile(HttpExchange exchange) throws IOException
    {
        File file = new File(updates, exchange.getRequestURI().getPath().substring((UPDATE_PATH + "files/").length()));
        if (!file.isFile())
        {
            send(exchange, 404, new byte[0]);
            return;
        }
        log("download " + file.getName());
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private Object call(String method, Object[] args)
    {
        log(method);
        switch (method)
        {
        case "GetIdentifyCode":
            return getIdentifyCode((UserResInfo) args[0]);
        case "CheckIdentifyCode":
            return checkIdentifyCode((ParaFromPda) args[0]);
        case "ResetPassword":
            return resetPassword((String) args[0], (String) args[1]);
        case "FindPasswordByEmail":
            return findPasswordByEmail((String) args[0]);
        case "FetchVdInfo":
            return fetchVdInfo();
        default:
            throw new ApplicationRuntimeException(UNKNOWN_METHOD, "未知的方法：" + method);
        }
    }

    private LoginResult getIdentifyCode(UserResInfo para)
    {
        String code = String.format("%06d", random.nextInt(1000000));
        identifyCodes.put(para.phoneNo, code);
        log("identify code " + code + " sent to " + para.phoneNo);
        LoginResult result = new LoginResult();
        result.setSuccess(true);
        return result;
    }

    private LoginResult checkIdentifyCode(ParaFromPda para)
    {
        LoginResult result = new LoginResult();
        String code = identifyCodes.get(para.getPhoneNo());
        if (code != null && code.equals(para.getPassCode()))
        {
            identifyCodes.remove(para.getPhoneNo());
            checkedAccounts.add(para.getPhoneNo());
            result.setSuccess(true);
            result.setUserID(para.getPhoneNo());
        }
        else
        {
            result.setErrorMessage("验证码错误或已失效");
        }
        return result;
    }

    private BaseRes resetPassword(String userId, String newPassword)
    {
        BaseRes result = new BaseRes();
        if (!checkedAccounts.remove(userId))
        {
            result.setErrorMessage("请先验证手机号码");
            return result;
        }
        passwords.put(userId, newPassword);
        log("password of " + userId + " reset");
        result.setSuccess(true);
        return result;
    }

    private BaseRes findPasswordByEmail(String email)
    {
        BaseRes result = new BaseRes();
        if (!email.contains("@"))
        {
            result.setErrorMessage("邮箱地址不正确");
            return result;
        }
        log("password recovery mail sent to " + email);
        result.setSuccess(true);
        return result;
    }

    /** The cameras of cameras.csv: a header line, then one camera a line. */
    private FetchVdResult fetchVdInfo()
    {
        FetchVdResult result = new FetchVdResult();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppServer.class.getResourceAsStream("cameras.csv"), StandardCharsets.UTF_8)))
        {
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                String[] f = line.split(",");
                PcVdoInfo vd = new PcVdoInfo();
                vd.Name = f[0];
                vd.AbsX = Double.parseDouble(f[1]);
                vd.AbsY = Double.parseDouble(f[2]);
                vd.setDcvID(f[3]);
                vd.setCnNo(f[4]);
                vd.setCnName(f[5]);
                vd.setUserNo(f[6]);
                vd.setPsw(f[7]);
                vd.setClientSvID(f[8]);
                vd.setDvscvID(f[9]);
                vd.setClientSvip(f[10]);
                vd.setClientScvSort(f[11]);
                vd.setDataType(f[12]);
                vd.Address = f[13];
                result.getVdCollection().add(vd);
            }
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        result.setSuccess(true);
        return result;
    }

    private static void log(String text)
    {
        System.out.println("[app-server] " + text);
    }

    public static void main(String[] args) throws Exception
    {
        AppServer server = new AppServer(Integer.parseInt(args[0]));
        log("listening on " + server.getAddress() + "; set the app's Server_Address to it");
    }
}
