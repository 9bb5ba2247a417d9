/*
 * Stand-in for the game server (not to be had here): a small HTTP server on 127.0.0.1 that keeps
 * players and their game state in memory and answers every endpoint of ManagerService from what it
 * was sent. Its game rules are plain ones of its own, not the real server's.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GameServer {

    /** Buildings by id: effect, gas and minerals of level 0, gas and minerals per level, seconds of level 0 and per level. */
    static final Object[][] BUILDINGS = {
            {"mineral_modifier", 100, 200, 150, 300, 30, 60},
            {"speed_fleet", 300, 500, 400, 700, 60, 120},
            {"speed_building", 200, 150, 250, 250, 45, 90}};
    static final Object[][] SEARCHES = {
            {"speed_building", 400, 300, 500, 400, 60, 120},
            {"speed_fleet", 500, 500, 600, 600, 90, 150}};
    /** Ships by id: life, shield, min and max attack, speed, gas, minerals, seconds to build, spaceport level needed. */
    static final int[][] SHIPS = {
            {100, 20, 10, 20, 12, 50, 100, 20, 0},
            {400, 100, 40, 80, 8, 300, 600, 90, 1},
            {10, 0, 0, 1, 30, 20, 30, 10, 0},
            {300, 50, 0, 5, 6, 100, 300, 60, 1},
            {5000, 2000, 500, 900, 2, 4000, 8000, 600, 2}};
    static final double START_MINERALS = 5000, START_GAS = 3000;

    static class Player {
        String email, username, password;
        double minerals = START_MINERALS, gas = START_GAS;
        long points;
        int[] levels = new int[BUILDINGS.length + SEARCHES.length];
        /** End time (epoch ms) of the running upgrade of each building, then of each research. */
        long[] upgradeEnds = new long[levels.length];
        Map<Integer, Integer> fleet = new TreeMap<>();
        List<Map<String, Object>> reports = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Player> sessions = new HashMap<>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /** The base URL the app is to be pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : new JsonObject();
        Object answer;
        if (path[0].equals("auth")) {
            answer = path[1].equals("create") ? create(body) : login(body);
        } else {
            Player player = sessions.get(exchange.getRequestHeaders().getFirst("x-access-token"));
            answer = player == null ? new Refusal("invalid_token") : answer(player, path, body);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer instanceof Refusal ? 401 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 401 answer with its internal code. */
    static class Refusal {
        final String internalCode;

        Refusal(String internalCode) {
            this.internalCode = internalCode;
        }
    }

    private Object create(JsonObject body) {
        Player player = new Player();
        player.email = body.get("email").getAsString();
        player.username = body.get("username").getAsString();
        player.password = body.get("password").getAsString();
        for (Player other : players.values()) {
            if (other.email.equals(player.email)) {
                return new Refusal("already_registered_email");
            }
        }
        if (players.containsKey(player.username)) {
            return new Refusal("already_registered_username");
        }
        players.put(player.username, player);
        return session(player);
    }

    private Object login(JsonObject body) {
        Player player = players.get(body.get("username").getAsString());
        if (player == null || !player.password.equals(body.get("password").getAsString())) {
            return new Refusal("invalid_credentials");
        }
        return session(player);
    }

    private Map<String, Object> session(Player player) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, player);
        return map("token", token, "expires", System.currentTimeMillis() / 1000 + 24 * 3600);
    }

    private Object answer(Player player, String[] path, JsonObject body) {
        finishUpgrades(player);
        switch (path[0]) {
            case "users":
                return path[1].equals("get") ? map("username", player.username, "points", player.points,
                        "minerals", player.minerals, "gas", player.gas, "mineralsModifier", 1.0, "gasModifier", 1.0)
                        : ranking(Integer.parseInt(path[1]), Integer.parseInt(path[2]));
            case "buildings":
            case "searches":
                boolean buildings = path[0].equals("buildings");
                return path[1].equals("list") ? upgrades(player, buildings)
                        : upgrade(player, (buildings ? 0 : BUILDINGS.length) + Integer.parseInt(path[2]), buildings ? BUILDINGS : SEARCHES);
            case "ships":
                if (path.length > 2) {
                    return buy(player, Integer.parseInt(path[2]), body.get("amount").getAsInt());
                }
                List<Object> ships = new ArrayList<>();
                for (int id = 0; id < SHIPS.length; id++) {
                    ships.add(ship(id, null));
                }
                return map("size", ships.size(), "ships", ships, "currentUserMinerals", player.minerals, "currentUserGas", player.gas);
            case "fleet":
                return path[1].equals("list") ? fleet(player.fleet) : attack(player, players.get(path[2]), body.getAsJsonArray("ships"));
            default:
                return page(player.reports, Integer.parseInt(path[1]), Integer.parseInt(path[2]), "reports");
        }
    }

    private Object ranking(int from, int max) {
        List<Player> sorted = new ArrayList<>(players.values());
        sorted.sort((a, b) -> Long.compare(b.points, a.points));
        List<Object> users = new ArrayList<>();
        for (Player player : sorted) {
            users.add(map("username", player.username, "points", player.points));
        }
        return page(users, from, max, "users");
    }

    private static Map<String, Object> page(List<?> all, int from, int max, String name) {
        List<?> slice = all.subList(Math.min(from, all.size()), Math.min(from + max, all.size()));
        return map("size", slice.size(), name, slice);
    }

    /** Levels rise when their upgrade time is over. */
    private static void finishUpgrades(Player player) {
        for (int i = 0; i < player.levels.length; i++) {
            if (player.upgradeEnds[i] != 0 && player.upgradeEnds[i] <= System.currentTimeMillis()) {
                player.levels[i]++;
                player.upgradeEnds[i] = 0;
            }
        }
    }

    private static Object upgrades(Player player, boolean buildings) {
        Object[][] rows = buildings ? BUILDINGS : SEARCHES;
        List<Object> list = new ArrayList<>();
        for (int id = 0; id < rows.length; id++) {
            Object[] row = rows[id];
            list.add(map(buildings ? "buildingId" : "searchId", id, "level", player.levels[(buildings ? 0 : BUILDINGS.length) + id],
                    "effect", row[0], "gasCostLevel0", row[1], "mineralCostLevel0", row[2], "gasCostByLevel", row[3],
                    "mineralCostByLevel", row[4], "timeToBuildLevel0", row[5], "timeToBuildByLevel", row[6]));
        }
        return map("size", list.size(), buildings ? "buildings" : "searches", list);
    }

    /** Costs and time of level 0, or of each level times the current level, as the app shows them. */
    private Object upgrade(Player player, int index, Object[][] rows) {
        Object[] row = rows[index < BUILDINGS.length ? index : index - BUILDINGS.length];
        int level = player.levels[index];
        int gas = level == 0 ? (int) row[1] : (int) row[3] * level;
        int minerals = level == 0 ? (int) row[2] : (int) row[4] * level;
        int seconds = level == 0 ? (int) row[5] : (int) row[6] * level;
        if (player.upgradeEnds[index] != 0) {
            return new Refusal("already_in_queue");
        }
        if (!pay(player, gas, minerals)) {
            return new Refusal("not_enough_resources");
        }
        player.upgradeEnds[index] = System.currentTimeMillis() + seconds * 1000L;
        return map("code", "ok");
    }

    /** Takes the cost, if the player has it; each ten resources spent make a point. */
    private static boolean pay(Player player, double gas, double minerals) {
        if (gas > player.gas || minerals > player.minerals) {
            return false;
        }
        player.gas -= gas;
        player.minerals -= minerals;
        player.points += (long) (gas + minerals) / 10;
        return true;
    }

    private Object buy(Player player, int shipId, int amount) {
        int[] ship = SHIPS[shipId];
        if (player.levels[1] < ship[8]) {
            return new Refusal("insufficient_spaceport_level");
        }
        if (!pay(player, (double) ship[5] * amount, (double) ship[6] * amount)) {
            return new Refusal("not_enough_resources");
        }
        player.fleet.merge(shipId, amount, Integer::sum);
        return map();
    }

    private static Map<String, Object> ship(int id, Integer amount) {
        int[] stats = SHIPS[id];
        return map("shipId", id, "amount", amount, "life", stats[0], "shield", stats[1], "minAttack", stats[2], "maxAttack", stats[3],
                "speed", stats[4], "gasCost", stats[5], "mineralCost", stats[6], "timeToBuild", stats[7], "spatioportLevelNeeded", stats[8]);
    }

    private static Map<String, Object> fleet(Map<Integer, Integer> fleet) {
        List<Object> ships = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : fleet.entrySet()) {
            ships.add(ship(entry.getKey(), entry.getValue()));
        }
        return map("size", ships.size(), "ships", ships);
    }

    /**
     * The battle is fought at once. Each side deals the mean attack of its ships and loses the
     * share of its ships that this damage is of its total life and shield. The side with more
     * surviving ships wins; a winning attacker takes half of the defender's resources, up to 100
     * of each per surviving ship.
     */
    private Object attack(Player attacker, Player defender, JsonArray sent) {
        if (defender == null || defender == attacker) {
            return new Refusal("invalid_target");
        }
        Map<Integer, Integer> attackers = new TreeMap<>();
        for (JsonElement element : sent) {
            int id = element.getAsJsonObject().get("shipId").getAsInt(), amount = element.getAsJsonObject().get("amount").getAsInt();
            if (amount <= 0 || attackers.merge(id, amount, Integer::sum) > attacker.fleet.getOrDefault(id, 0)) {
                return new Refusal("not_enough_ships");
            }
        }
        Map<Integer, Integer> attackersAfter = survivors(attackers, power(defender.fleet));
        Map<Integer, Integer> defendersAfter = survivors(defender.fleet, power(attackers));
        int attackerSurvivors = count(attackersAfter), defenderSurvivors = count(defendersAfter);
        long capacity = 100L * attackerSurvivors;
        long gasWon = 0, mineralsWon = 0;
        if (attackerSurvivors > defenderSurvivors) {
            gasWon = Math.min((long) defender.gas / 2, capacity);
            mineralsWon = Math.min((long) defender.minerals / 2, capacity);
            defender.gas -= gasWon;
            defender.minerals -= mineralsWon;
            attacker.gas += gasWon;
            attacker.minerals += mineralsWon;
        }
        int slowest = Integer.MAX_VALUE;
        for (Map.Entry<Integer, Integer> entry : attackers.entrySet()) {
            attacker.fleet.put(entry.getKey(), attacker.fleet.get(entry.getKey()) - entry.getValue() + attackersAfter.get(entry.getKey()));
            slowest = Math.min(slowest, SHIPS[entry.getKey()][4]);
        }
        long attackTime = System.currentTimeMillis() + 600000L / slowest;
        Map<String, Object> report = map("from", attacker.username, "to", defender.username, "date", attackTime,
                "gasWon", gasWon, "mineralsWon", mineralsWon, "attackerFleet", amounts(attackers),
                "defenderFleet", amounts(defender.fleet),
                "attackerFleetAfterBattle", map("capacity", capacity, "fleet", amounts(attackersAfter), "survivingShips", attackerSurvivors),
                "defenderFleetAfterBattle", map("capacity", 0, "fleet", amounts(defendersAfter), "survivingShips", defenderSurvivors));
        defender.fleet = new TreeMap<>(defendersAfter);
        Map<String, Object> attacked = new LinkedHashMap<>(report);
        report.put("type", "attacker");
        attacked.put("type", "attacked");
        attacker.reports.add(0, report);
        defender.reports.add(0, attacked);
        return map("code", "ok", "attackTime", attackTime);
    }

    private static double power(Map<Integer, Integer> fleet) {
        double power = 0;
        for (Map.Entry<Integer, Integer> entry : fleet.entrySet()) {
            power += entry.getValue() * (SHIPS[entry.getKey()][2] + SHIPS[entry.getKey()][3]) / 2.0;
        }
        return power;
    }

    private static Map<Integer, Integer> survivors(Map<Integer, Integer> fleet, double damage) {
        double health = 0;
        for (Map.Entry<Integer, Integer> entry : fleet.entrySet()) {
            health += entry.getValue() * (SHIPS[entry.getKey()][0] + SHIPS[entry.getKey()][1]);
        }
        double lost = health == 0 ? 0 : Math.min(1, damage / health);
        Map<Integer, Integer> after = new TreeMap<>();
        for (Map.Entry<Integer, Integer> entry : fleet.entrySet()) {
            after.put(entry.getKey(), entry.getValue() - (int) Math.round(entry.getValue() * lost));
        }
        return after;
    }

    private static int count(Map<Integer, Integer> fleet) {
        int count = 0;
        for (int amount : fleet.values()) {
            count += amount;
        }
        return count;
    }

    private static List<Object> amounts(Map<Integer, Integer> fleet) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : fleet.entrySet()) {
            list.add(map("shipId", entry.getKey(), "amount", entry.getValue()));
        }
        return list;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
