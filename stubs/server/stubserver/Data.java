// Stand-in data for the servers that can't be had: the drivers, supervisors, tasks, cities and app
// version that the stand-in servers answer from, read from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The file is read relative to the working directory, which is the project root under Maven.
 * Records are keyed by phone (drivers, leaders, task owners) or account (supervisors); the
 * gateway turns phones into the passport's uids.
 */
public final class Data {

    static final File FILE = new File("stubs/server/data.json");

    public static final class City {
        public long id;
        public String name;
        public double minLat, maxLat, minLng, maxLng;
    }

    /** A driver; a leader is a driver whose leader is its own phone. */
    public static final class Driver {
        public String phone, name, leader, group, idCard, headImgUrl, companyName, joinName, mentorText, mentorUrl;
        /** Approval day, yyyy-MM-dd (UTC). */
        public String approved;
        public Long groupId, cityId;
        public Integer tag, companyId, joinModel;
    }

    public static final class Supervisor {
        public String account, username, usernameZh, phone, email;
        public int uid;
    }

    /** A task of the owner in a role (1 leader, 2 supervisor, 3 driver, as the app's userType). */
    public static final class Task {
        public long id;
        public String owner;
        public int role;
        public boolean done;
    }

    public static final class App {
        public int versionCode;
        public String versionName, content;
        public boolean forceUpdate;
    }

    public List<City> cities;
    public List<Driver> drivers;
    public List<Supervisor> supervisors;
    public List<Task> tasks;
    public App app;

    static Data load() throws Exception {
        try (Reader in = Files.newBufferedReader(FILE.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Data.class);
        }
    }

    public Driver driver(String phone) {
        for (Driver driver : drivers) {
            if (driver.phone.equals(phone)) {
                return driver;
            }
        }
        return null;
    }

    /** By account name, phone or (as text) uid. */
    public Supervisor supervisor(String key) {
        for (Supervisor supervisor : supervisors) {
            if (supervisor.account.equals(key) || supervisor.phone.equals(key) || String.valueOf(supervisor.uid).equals(key)) {
                return supervisor;
            }
        }
        return null;
    }

    public City city(Long id) {
        for (City city : cities) {
            if (id != null && city.id == id) {
                return city;
            }
        }
        return null;
    }

    /** The first city whose box holds the point, null for none. */
    public City cityAt(double lat, double lng) {
        for (City city : cities) {
            if (lat >= city.minLat && lat <= city.maxLat && lng >= city.minLng && lng <= city.maxLng) {
                return city;
            }
        }
        return null;
    }

    public Task task(long id) {
        for (Task task : tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }
}
