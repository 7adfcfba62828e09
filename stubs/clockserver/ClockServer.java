// Stand-in for the clock service's login/api.php, which can't be had here. Its state is read
// from a seed data file and changed by the requests. Run: java ClockServer.java PORT DATAFILE
package clockserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClockServer
	{
	static class User
		{
		int idx, primaryDept, primaryJob;
		String first, last;
		int[] perms;
		List<Integer> depts = new ArrayList<Integer>(), jobs = new ArrayList<Integer>();
		}

	static class Entry
		{
		int idx, user, dept, job, task, breakIdx;
		boolean open = true, onBreak;
		}

	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private final List<String> keys = new ArrayList<String>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, String> depts = new LinkedHashMap<Integer, String>();
	private final Map<Integer, String> jobs = new LinkedHashMap<Integer, String>();
	private final Map<Integer, String> tasks = new LinkedHashMap<Integer, String>();
	private final Map<String, String> lang = new LinkedHashMap<String, String>();
	/** Rows of message idx, user idx, subject, text; a read message is removed. */
	private final List<String[]> messages = new ArrayList<String[]>();
	private final List<Entry> entries = new ArrayList<Entry>();
	private int nextIdx = 1000;
	/** Every request's parameters in order, with its method under "method". */
	public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private HttpServer server;

	/**
	 * Each line of the data file is a kind followed by tab-separated fields; # starts a comment.
	 */
	public ClockServer(String datafile) throws IOException
		{
		for (String line : Files.readAllLines(Paths.get(datafile), StandardCharsets.UTF_8))
			{
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			switch (f[0])
				{
				case "account": accounts.put(f[1], f[2]); break;
				case "key": keys.add(f[1]); break;
				case "dept": depts.put(Integer.parseInt(f[1]), f[2]); break;
				case "job": jobs.put(Integer.parseInt(f[1]), f[2]); break;
				case "task": tasks.put(Integer.parseInt(f[1]), f[2]); break;
				case "lang": lang.put(f[1], f[2]); break;
				case "message": messages.add(Arrays.copyOfRange(f, 1, 5)); break;
				case "user":
					User u = new User();
					u.idx = Integer.parseInt(f[1]);
					u.first = f[2];
					u.last = f[3];
					u.perms = Arrays.stream(f[4].split(",")).mapToInt(Integer::parseInt).toArray();
					for (String d : f[5].split(",")) u.depts.add(Integer.parseInt(d));
					if (!f[6].equals("-")) for (String j : f[6].split(",")) u.jobs.add(Integer.parseInt(j));
					u.primaryDept = Integer.parseInt(f[7]);
					u.primaryJob = Integer.parseInt(f[8]);
					users.put(u.idx, u);
					break;
				case "entry":
					Entry e = new Entry();
					e.idx = Integer.parseInt(f[1]);
					e.user = Integer.parseInt(f[2]);
					e.dept = Integer.parseInt(f[3]);
					e.job = Integer.parseInt(f[4]);
					e.task = Integer.parseInt(f[5]);
					e.breakIdx = Integer.parseInt(f[6]);
					e.onBreak = e.breakIdx != 0;
					entries.add(e);
					break;
				default: throw new IOException("Unknown line: " + line);
				}
			}
		}

	public static ClockServer start(int port, String datafile) throws IOException
		{
		ClockServer clock = new ClockServer(datafile);
		clock.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		clock.server.createContext("/login/api.php", clock::handle);
		clock.server.start();
		return clock;
		}

	public String url()
		{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/login/api.php";
		}

	public void stop()
		{
		server.stop(0);
		}

	private void handle(HttpExchange exchange) throws IOException
		{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", exchange.getRequestMethod());
		if (exchange.getRequestMethod().equals("POST"))
			{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&"))
				{
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		else if (exchange.getRequestURI().getQuery() != null)
			{
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
				{
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
			}
		String reply;
		synchronized (this)
			{
			requests.add(params);
			reply = answer(params);
			}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
			{
			out.write(bytes);
			}
		}

	static String quote(String s)
		{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}

	static String refuse(String message)
		{
		return "{\"status\":\"error\",\"message\":" + quote(message) + "}";
		}

	static String ok(String message)
		{
		return "{\"status\":\"ok\",\"message\":" + quote(message) + "}";
		}

	static int number(Map<String, String> params, String name)
		{
		String value = params.get(name);
		return value == null ? 0 : Integer.parseInt(value);
		}

	/** An [{idx, name}] list of the given rows of a table. */
	static String list(Map<Integer, String> table, List<Integer> rows, String idxname)
		{
		StringBuilder sb = new StringBuilder("[");
		for (int idx : rows)
			{
			if (sb.length() > 1) sb.append(",");
			sb.append("{\"" + idxname + "\":" + idx + ",\"name\":" + quote(table.get(idx)) + "}");
			}
		return sb.append("]").toString();
		}

	private Entry openEntry(int user)
		{
		for (Entry e : entries)
			if (e.user == user && e.open) return e;
		return null;
		}

	private String answer(Map<String, String> params)
		{
		String action = params.getOrDefault("action", "");
		if (action.equals("register_device"))
			{
			String password = accounts.get(params.getOrDefault("username", ""));
			if (password == null || !password.equals(params.get("password"))) return refuse("Invalid username or password");
			String key = UUID.randomUUID().toString();
			keys.add(key);
			return "{\"status\":\"ok\",\"api_key\":" + quote(key) + "}";
			}
		if (!keys.contains(params.get("api_key"))) return refuse("This device is not registered");
		if (action.equals("get") && !params.containsKey("user_idx"))
			{
			StringBuilder sb = new StringBuilder("{\"status\":\"ok\",\"all_users\":[");
			for (User u : users.values())
				{
				if (sb.charAt(sb.length() - 1) == '}') sb.append(",");
				sb.append("{\"idx\":" + u.idx + ",\"fstName\":" + quote(u.first) + ",\"lstName\":" + quote(u.last) + "}");
				}
			sb.append("],\"all_tasks\":[");
			for (Map.Entry<Integer, String> t : tasks.entrySet())
				{
				if (sb.charAt(sb.length() - 1) == '}') sb.append(",");
				sb.append("{\"taskIdx\":" + t.getKey() + ",\"name\":" + quote(t.getValue()) + "}");
				}
			return sb.append("]}").toString();
			}
		User user = users.get(number(params, "user_idx"));
		if (user == null) return refuse("Unknown user");
		Entry entry = openEntry(user.idx);
		switch (action)
			{
			case "get":
				StringBuilder sb = new StringBuilder("{\"status\":\"ok\",\"user_perms\":{");
				sb.append("\"autoTrack\":" + user.perms[0] + ",\"displayJobs\":" + user.perms[1]);
				sb.append(",\"displayTasks\":" + user.perms[2] + ",\"gpsTrack\":" + user.perms[3] + "}");
				sb.append(",\"lang_settings\":{\"department\":" + quote(lang.get("department")));
				sb.append(",\"job\":" + quote(lang.get("job")) + ",\"task\":" + quote(lang.get("task")) + "}");
				sb.append(",\"clocked_in\":" + (entry != null));
				if (entry != null)
					sb.append(",\"clock_in_data\":{\"idx\":" + entry.idx + ",\"deptIdx\":" + entry.dept
							+ ",\"userJobIdx\":" + entry.job + ",\"userTaskIdx\":" + entry.task + "}");
				sb.append(",\"on_break\":" + (entry != null && entry.onBreak));
				if (entry != null && entry.onBreak) sb.append(",\"on_break_data\":{\"idx\":" + entry.breakIdx + "}");
				sb.append(",\"primary_dept_data\":{\"deptIdx\":" + user.primaryDept + "}");
				sb.append(",\"depts\":" + list(depts, user.depts, "idx"));
				sb.append(",\"jobs\":" + list(jobs, user.jobs, "idx"));
				sb.append(",\"primary_job_data\":{\"jobIdx\":" + user.primaryJob + "},\"messages\":[");
				for (String[] m : messages)
					{
					if (Integer.parseInt(m[1]) != user.idx) continue;
					if (sb.charAt(sb.length() - 1) == '}') sb.append(",");
					sb.append("{\"idx\":" + m[0] + ",\"subject\":" + quote(m[2]) + ",\"message\":" + quote(m[3]) + "}");
					}
				return sb.append("]}").toString();
			case "clock_in":
				if (entry != null) return refuse("Already clocked in");
				entry = new Entry();
				entry.idx = nextIdx++;
				entry.user = user.idx;
				entry.dept = number(params, "dept_idx");
				entry.job = number(params, "job_idx");
				entry.task = number(params, "task_idx");
				entries.add(entry);
				return ok(user.first + " " + user.last + " clocked in");
			case "clock_out":
				if (entry == null || entry.idx != number(params, "time_idx")) return refuse("Not clocked in");
				entry.open = false;
				entry.onBreak = false;
				Entry next = new Entry();
				next.dept = number(params, "dept_idx");
				next.job = number(params, "job_idx");
				next.task = number(params, "task_idx");
				if (next.dept == entry.dept && next.job == entry.job && next.task == entry.task)
					return ok(user.first + " " + user.last + " clocked out");
				next.idx = nextIdx++;
				next.user = user.idx;
				entries.add(next);
				return ok("Department changed");
			case "start_break":
				if (entry == null || entry.idx != number(params, "time_idx")) return refuse("Not clocked in");
				if (entry.onBreak) return refuse("Already on a break");
				entry.onBreak = true;
				entry.breakIdx = nextIdx++;
				return ok("Break started");
			case "end_break":
				if (entry == null || !entry.onBreak || entry.breakIdx != number(params, "time_break_idx")) return refuse("Not on a break");
				entry.onBreak = false;
				return ok("Break ended");
			case "message_read":
				for (String[] m : messages)
					if (m[0].equals(params.get("message_idx")) && Integer.parseInt(m[1]) == user.idx)
						{
						messages.remove(m);
						return "{\"status\":\"ok\"}";
						}
				return refuse("Unknown message");
			default:
				return refuse("Unknown action");
			}
		}

	public static void main(String[] args) throws IOException
		{
		ClockServer clock = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Clock server at " + clock.url());
		}
	}
