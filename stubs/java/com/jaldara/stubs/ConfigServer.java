package com.jaldara.stubs;

import com.jaldara.sdk.shell.utils.FileMD5;
import com.jaldara.sdk.shell.utils.ParamsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Stand-in for the SDK platform's config server. init_config.php checks the request's key as
 * ParamsUtils makes it (403 on a mismatch) and answers the config of the data folder for the
 * appkey (one appkey.json each), with the request's deviceid, relative updatePath and website
 * pointed at this server and md5_val, when the data gives none, the MD5 of the update file.
 * Any other path serves that file of the data folder.
 * Run: ConfigServer port dataFolder (port 0 takes a free one).
 */
public class ConfigServer implements HttpHandler {

	private final HttpServer server;
	private final File data;

	public ConfigServer(int port, File data) throws Exception {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] body;
			if (path.equals("init_config.php")) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] nv = pair.split("=", 2);
					params.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv.length > 1 ? nv[1] : "", "UTF-8"));
				}
				Object key = params.remove("key");
				if (!ParamsUtils.initGeneralKey(url() + path, params).equals(key)) {
					exchange.sendResponseHeaders(403, -1);
					return;
				}
				File file = new File(data, params.get("appkey") + ".json");
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				config.put("deviceid", params.get("deviceid"));
				String update = config.optString("updatePath");
				if (update.length() > 0 && !update.contains("://")) {
					config.put("updatePath", url() + update);
					if (!config.has("md5_val")) {
						config.put("md5_val", FileMD5.getFileMD5String(new File(data, update).getPath()));
					}
				}
				String website = config.optString("website");
				if (website.length() > 0 && !website.contains("://")) {
					config.put("website", url() + website);
				}
				body = config.toString().getBytes("UTF-8");
			} else {
				File file = new File(data, path);
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(file.toPath());
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception {
		ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("config server: " + server.url() + "init_config.php (data " + args[1] + ")");
	}
}
