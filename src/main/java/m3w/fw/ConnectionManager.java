/*
 * Handles the program's network traffic: HTTPS requests that trust one bundled certificate
 * authority, and an SFTP link for uploads. The constructor installs that trust as the JVM-wide
 * default socket factory, so HTTPS connections opened afterwards use it. getSSLCookie logs in and
 * stores the session cookie and the response code; downloadResource then sends that cookie, and
 * canConnect reports whether the last login answered 200. Uploads need openFTPConnection first,
 * which fills the shared session and sftpChannel fields; uploadResource uses them and
 * closeFTPConnection releases them.
 */
package m3w.fw;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import m3w.common.IOHelper;

class ConnectionManager {

    private static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());

    /**
     * Holds the HTTP status of the last login response read; it stays 0 until then and keeps its
     * old value if a later login throws.
     */
    private int loginResponseCode = 0;
    /**
     * Only the name=value part of the login's Set-Cookie header; null until a login returns one,
     * and sent as-is by downloadResource.
     */
    private String sslCookie = null;
    /**
     * Set by openFTPConnection and shared with uploadResource and closeFTPConnection; it is
     * assigned only after the channel has connected.
     */
    private ChannelSftp sftpChannel;
    private Session session;
    private HttpsURLConnection connection;

    public ConnectionManager() {
        init();
    }

    /**
     * Builds a trust store holding only the bundled CA certificate and makes a TLS factory from it
     * the default for every HttpsURLConnection, not just this object's. Any failure is logged
     * before the default is replaced, so the previous default factory stays in effect.
     */
    private void init() {
        InputStream caInput = null;
        try {
            caInput = getClass().getResourceAsStream("/m3w/resources/cert/M3W_Certificate_Authority.crt");
            Certificate ca = CertificateFactory.getInstance("X509").generateCertificate(caInput);
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // A KeyStore must be loaded before entries can be added; loading null creates an empty
            // in-memory store instead of reading one.
            keyStore.load(null);
            keyStore.setCertificateEntry("m3wcert", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are passed, so the client presents no certificate of its own.
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            SSLSocketFactory factory = context.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        } catch (KeyManagementException e) {
            logger.log(Level.WARNING, "KeyManagementException while storing certificate!", e);
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.WARNING, "NoSuchAlgorithmException while storing certificate!", e);
        } catch (KeyStoreException e) {
            logger.log(Level.WARNING, "KeyStoreException while storing certificate!", e);
        } catch (CertificateException e) {
            logger.log(Level.WARNING, "CertificateException while stroing certificate!", e);
        } catch (IOException e) {
            logger.log(Level.WARNING, "IOException while storing certificate!", e);
        } finally {
            try {
                if (caInput != null) {
                    caInput.close();
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "IOException while storing certificate!", e);
            }
        }
    }

    /**
     * True only when the most recent login read a 200 status; any other code, or no login yet,
     * gives false.
     */
    public boolean canConnect() {
        if (loginResponseCode == 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the JSON credentials, then keeps the cookie and status code from the reply in fields
     * rather than returning them.
     */
    public void getSSLCookie() {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL("https://auth.example/api/auth/user/login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            // The body must be written before any header or status is read, because reading the
            // response completes the request.
            OutputStream os = connection.getOutputStream();
            if (os != null) {
                String auth = "{\"username\":\"FRAMEWORK_USERNAME\",\"password\":\"FRAMEWORK_PASSWORD\"}";
                os.write(auth.getBytes());
                os.flush();
                os.close();
            }
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Keeps the text before the first semicolon, dropping the attributes: "SID=abc;
                // Path=/; Secure" becomes "SID=abc".
                sslCookie = cookie.split(";")[0];
            }
            loginResponseCode = connection.getResponseCode();
            logger.log(Level.FINE, "HTTP Response code: {0} | From: {1}", new Object[]{loginResponseCode, connection.getURL()});
        } catch (MalformedURLException e) {
            logger.log(Level.WARNING, "MalformedURLException while logging in!", e);
        } catch (ProtocolException e) {
            logger.log(Level.WARNING, "ProtocolException while logging in!", e);
        } catch (IOException e) {
            logger.log(Level.WARNING, "IOException while logging in!", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches url with the stored login cookie and copies the body to destination, returning what
     * IOHelper.copyToFile reports. Any exception, including a body that is not an InputStream,
     * yields false. The status code is only logged, not checked.
     */
    public boolean downloadResource(String url, File destination) {
        boolean success = false;
        HttpsURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Cookie", sslCookie);
            connection.connect();
            logger.log(Level.FINE, "HTTP Response code: {0} | From: {1}", new Object[]{connection.getResponseCode(), connection.getURL()});
            logger.log(Level.FINEST, "Downloading...");
            is = (InputStream) connection.getContent();
            success = IOHelper.copyToFile(is, destination, true);
            logger.log(Level.FINEST, "Download finished.");
        } catch (MalformedURLException e) {
            logger.log(Level.WARNING, "MalformedURLException while downloading!", e);
        } catch (IOException e) {
            logger.log(Level.WARNING, "IOException while downloading!", e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while downloading!", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "IOException after downloading!", e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return success;
    }

    /**
     * path and source are joined with no separator, so path must end with one; destination is
     * placed under the remote home directory. Needs a channel from openFTPConnection.
     */
    public boolean uploadResource(String path, String source, String destination) {
        boolean success = false;
        try {
            logger.log(Level.FINEST, "Uploading...");
            sftpChannel.put(path + source, sftpChannel.getHome() + "/" + destination);
            logger.log(Level.FINEST, "Upload completed.");
            success = true;
        } catch (SftpException | RuntimeException ex) {
            // A RuntimeException: no SFTP channel was opened, e.g. the server is unreachable.
            logger.log(Level.WARNING, "Exception during upload: ", ex);
        }
        return success;
    }

    /**
     * Exits the channel before disconnecting the session that carries it. If no connection was
     * ever opened, the resulting exception is logged rather than thrown.
     */
    public void closeFTPConnection() {
        try {
            sftpChannel.exit();
            session.disconnect();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while closing SFTP channel!", e);
        }
    }

    /**
     * Each call makes a fresh session with password login. On failure the error is logged, the
     * session is disconnected, and sftpChannel keeps whatever value it had before.
     */
    public void openFTPConnection() {
        JSch jsch = new JSch();
        Channel channel;
        session = null;
        try {
            session = jsch.getSession("SFTP_USER", "sftp.example", 22);
            // The server's host key must be the one the shipped known_hosts names.
            jsch.setKnownHosts(getClass().getResourceAsStream("/m3w/resources/cert/known_hosts"));
            // "yes" rejects unknown or changed host keys rather than prompting or adding them.
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setPassword("SFTP_PASSWORD");
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            sftpChannel = (ChannelSftp) channel;
        } catch (JSchException ex) {
            logger.log(Level.WARNING, "JschException while opening SFTP channel!", ex);
            session.disconnect();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while opening SFTP channel!", e);
            session.disconnect();
        }
    }

}
