// A stand-in for the Places search (place/search/json), for running the app here. The places come
// from a small tab-separated file: a header line, then name, vicinity, lat, lng.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Places {

	static final String ICON = "https://maps.googleapis.com/icons/place.png";

	private final List<String[]> rows;

	private Places(List<String[]> rows) {
		this.rows = rows;
	}

	static Places load(String file) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
			String[] f = line.split("\t");
			if (f.length >= 4) {
				Double.parseDouble(f[2]);
				Double.parseDouble(f[3]);
				rows.add(f);
			}
		}
		return new Places(rows);
	}

	/** The places within radius metres of location, filtered by name when it is given. */
	String search(Map<String, String> q) {
		String[] loc = q.get("location").split(",");
		double lat = Double.parseDouble(loc[0].trim());
		double lng = Double.parseDouble(loc[1].trim());
		double radius = Double.parseDouble(q.get("radius"));
		String name = q.getOrDefault("name", "").toLowerCase(Locale.ROOT);

		List<Object> results = new ArrayList<Object>();
		for (String[] r : rows) {
			double plat = Double.parseDouble(r[2]);
			double plng = Double.parseDouble(r[3]);
			if (distance(lat, lng, plat, plng) > radius || !r[0].toLowerCase(Locale.ROOT).contains(name))
				continue;
			Map<String, Object> location = new LinkedHashMap<String, Object>();
			location.put("lat", plat);
			location.put("lng", plng);
			Map<String, Object> geometry = new LinkedHashMap<String, Object>();
			geometry.put("location", location);
			Map<String, Object> place = new LinkedHashMap<String, Object>();
			place.put("name", r[0]);
			place.put("vicinity", r[1]);
			place.put("geometry", geometry);
			place.put("icon", ICON);
			results.add(place);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		reply.put("results", results);
		return StubServer.json(reply);
	}

	/** Haversine distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
