// Stands in for the app's REST API server: the in-memory data behind the API stand-in (users,
// links with their daily stats, pop-ad earnings, referrals, domains, countries, announcements),
// seeded deterministically relative to today, and the queries the endpoints run over it.
package apistub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * All state of the stand-in. Not thread-safe by itself: ApiStub serves one request at a time by
 * locking on the store, and tests that change it while the app runs should do the same.
 */
public class Store {

    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_USERNAME = "demo";
    public static final String DEMO_PASSWORD = "demo1234";
    /** Id token that the Google sign-in stand-in can hand over to sign in as the demo user. */
    public static final String DEMO_GOOGLE_TOKEN = "google-token-demo";
    public static final String DEMO_FB_TOKEN = "fb-token-demo";
    public static final long DEMO_USER_ID = 1001;

    /**
     * The domain MainActivity stores as the last used one (it looks for it by name).
     */
    public static final String PREFERRED_DOMAIN = "adf.ly";

    static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE;
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM", Locale.US);

    public final LocalDate today = LocalDate.now();
    public final List<User> users = new ArrayList<>();
    public final List<Domain> domains = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    public final List<PopDay> popDays = new ArrayList<>();
    public final List<Referral> referrals = new ArrayList<>();
    public final List<Country> countries = new ArrayList<>();
    public final List<Announcement> announcements = new ArrayList<>();
    private long nextId = 5000;

    public static class User {
        public long id;
        public String email, username, password, name, avatar, locale = "en";
        public String publicKey, secretKey, googleToken, fbToken;
        public LocalDate registered;
        // account details
        public int accountType = 1;
        public String fullName, companyName, vat, countryCode, telephone;
        public String address1, address2, city, county, postcode;
        public boolean vatValidated, adblockBlock, intpop, payoneerLinked;
        public Integer optInOut;
        public long defaultDomainId = 1;
        public String withdrawType, withdrawEmail;
        /** null until the GDPR question is answered, then 1 (yes) or 2 (no). */
        public Integer gdprAnswer;
        public double bonus;
        public WithdrawRequest pendingWithdraw;
    }

    public static class Domain {
        public long id, ownerId;
        public String name;
        public boolean isPublic;
    }

    public static class Group {
        public long id, userId;
        public String name;
    }

    public static class Link {
        public long id, userId, groupId, domainId;
        public int counter, advertType;
        public String base62, url, title;
        public LocalDate created;
        public boolean deleted;
        public final List<Day> days = new ArrayList<>();

        /** Sums the days within from..to (both inclusive, null for open). */
        public Stats sum(LocalDate from, LocalDate to) {
            Stats s = new Stats();
            for (Day d : days) {
                if ((from == null || !d.date.isBefore(from)) && (to == null || !d.date.isAfter(to))) {
                    s.add(d);
                }
            }
            return s;
        }
    }

    public static class Day {
        public LocalDate date;
        public long views, uniques;
        public double earnings;
    }

    public static class Stats {
        public long views, uniques;
        public double earnings;

        void add(Day d) {
            views += d.views;
            uniques += d.uniques;
            earnings += d.earnings;
        }
    }

    public static class PopDay {
        public long userId;
        public LocalDate date;
        public double amount;
    }

    public static class Referral {
        /** "pub", "adv" or "pop". */
        public String kind;
        public long referrerId, id;
        public LocalDate date;
        /** Earnings of the referred publisher, or the amount an advertiser spent. */
        public double earnings, commission;
        public String refererUrl, status;
        public boolean banned, finished;
    }

    public static class Country {
        public long id;
        public String name, code, phone;
    }

    public static class Announcement {
        public String title, date, description;
    }

    public static class WithdrawRequest {
        public long id, userId;
        public String date, status;
    }

    public Store() {
        seed();
    }

    // ---------------------------------------------------------------- queries

    public User user(long id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    /** By e-mail (any letter case) or username. */
    public User userByLogin(String login) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(login) || u.username.equals(login)) return u;
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public User userByUsername(String username) {
        for (User u : users) {
            if (u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    public User userByGoogleToken(String token) {
        for (User u : users) {
            if (token.equals(u.googleToken)) return u;
        }
        return null;
    }

    public User userByFbToken(String token) {
        for (User u : users) {
            if (token.equals(u.fbToken)) return u;
        }
        return null;
    }

    /** A new account with keys derived from its id, registered today. */
    public User createUser(String email, String username, String password, String name) {
        User u = new User();
        u.id = DEMO_USER_ID + users.size();
        u.email = email;
        u.username = username;
        u.password = password;
        u.name = name;
        u.fullName = name;
        u.avatar = "https://avatar.example/" + u.id + ".png";
        u.publicKey = sha256Hex("public-key-" + u.id).substring(0, 32);
        u.secretKey = sha256Hex("secret-key-" + u.id);
        u.registered = today;
        users.add(u);
        return u;
    }

    /** The public domains and the user's own ones. */
    public List<Domain> domainsFor(User user) {
        List<Domain> list = new ArrayList<>();
        for (Domain d : domains) {
            if (d.isPublic || d.ownerId == user.id) list.add(d);
        }
        return list;
    }

    public Domain domain(long id) {
        for (Domain d : domains) {
            if (d.id == id) return d;
        }
        return null;
    }

    public List<Group> groupsOf(User user) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups) {
            if (g.userId == user.id) list.add(g);
        }
        return list;
    }

    /** The user's links; removed ones only when asked for, since their earnings still count. */
    public List<Link> linksOf(User user, boolean withDeleted) {
        List<Link> list = new ArrayList<>();
        for (Link l : links) {
            if (l.userId == user.id && (withDeleted || !l.deleted)) list.add(l);
        }
        return list;
    }

    public Link link(User user, long id) {
        for (Link l : linksOf(user, true)) {
            if (l.id == id) return l;
        }
        return null;
    }

    public long nextId() {
        return ++nextId;
    }

    /** Adds a link created today, with a short code derived from its id. */
    public Link createLink(User user, Domain domain, long groupId, String url, String title, int advertType) {
        Link l = new Link();
        l.id = nextId();
        l.userId = user.id;
        l.groupId = groupId;
        l.domainId = domain.id;
        l.counter = linksOf(user, true).size() + 1;
        l.advertType = advertType;
        l.base62 = base62(l.id * 7919 + 1000000);
        l.url = url;
        l.title = title;
        l.created = today;
        links.add(l);
        return l;
    }

    public Stats linkStats(User user, Predicate<Day> filter) {
        Stats s = new Stats();
        for (Link l : linksOf(user, true)) {
            for (Day d : l.days) {
                if (filter.test(d)) s.add(d);
            }
        }
        return s;
    }

    public double popAmount(User user, Predicate<PopDay> filter) {
        double sum = 0;
        for (PopDay p : popDays) {
            if (p.userId == user.id && filter.test(p)) sum += p.amount;
        }
        return sum;
    }

    /** kind null for all kinds; from/to null for open; banned rows only when includeBanned. */
    public List<Referral> referralsOf(User user, String kind, LocalDate from, LocalDate to, boolean includeBanned) {
        List<Referral> list = new ArrayList<>();
        for (Referral r : referrals) {
            if (r.referrerId == user.id && (kind == null || kind.equals(r.kind))
                    && (from == null || !r.date.isBefore(from)) && (to == null || !r.date.isAfter(to))
                    && (includeBanned || !r.banned)) {
                list.add(r);
            }
        }
        return list;
    }

    public Country country(String code) {
        for (Country c : countries) {
            if (c.code.equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User demo = createUser(DEMO_EMAIL, DEMO_USERNAME, DEMO_PASSWORD, "Demo Publisher");
        demo.googleToken = DEMO_GOOGLE_TOKEN;
        demo.fbToken = DEMO_FB_TOKEN;
        demo.registered = today.minusDays(400);
        demo.accountType = 2;
        demo.companyName = "Demo Media Ltd";
        demo.vat = "GB123456789";
        demo.vatValidated = true;
        demo.countryCode = "GB";
        demo.telephone = "+44 20 7946 0000";
        demo.address1 = "1 Example Street";
        demo.address2 = "Suite 2";
        demo.city = "London";
        demo.county = "Greater London";
        demo.postcode = "EC1A 1AA";
        demo.intpop = true;
        demo.optInOut = 1;
        demo.withdrawType = "paypal";
        demo.withdrawEmail = DEMO_EMAIL;
        demo.bonus = 5.0;

        addDomain(1, PREFERRED_DOMAIN, true, 0);
        addDomain(2, "lnk.example", true, 0);
        addDomain(3, "go.example", true, 0);
        addDomain(4, "links.demo.example", false, demo.id);

        String[] groupNames = {"Blog", "Downloads", "Social", "Videos"};
        for (int i = 0; i < groupNames.length; i++) {
            Group g = new Group();
            g.id = 11 + i;
            g.userId = demo.id;
            g.name = groupNames[i];
            groups.add(g);
        }

        // url, title, group (0 = none), domain
        Object[][] seedLinks = {
                {"https://www.example.com/blog/getting-started", "Getting started with the blog", 11, 1},
                {"https://files.example.org/tools/setup-2.4.zip", "Setup tools 2.4", 12, 1},
                {"https://social.example.net/demo/posts/1842", "A post about short links", 13, 2},
                {"https://video.example.com/watch?v=a1b2c3", "Travel diary, part one", 14, 1},
                {"https://www.example.com/blog/ten-tips", "Ten tips for writers", 11, 3},
                {"https://files.example.org/books/guide.pdf", "The guide (PDF)", 12, 1},
                {"https://news.example.org/2026/markets-today", "Markets today", 0, 2},
                {"https://video.example.com/watch?v=d4e5f6", "Travel diary, part two", 14, 1},
                {"https://www.example.com/blog/recipes/bread", "Bread at home", 11, 4},
                {"https://social.example.net/demo/posts/2077", "Weekend photos", 13, 1},
                {"https://files.example.org/music/album-sampler.zip", "Album sampler", 12, 3},
                {"https://shop.example.com/item/4711", "Item 4711", 0, 1},
                {"https://www.example.com/blog/year-review", "The year in review", 11, 2},
                {"https://video.example.com/watch?v=g7h8i9", "Travel diary, part three", 14, 1},
                {"https://forum.example.net/thread/99", "Forum thread 99", 0, 3},
                {"https://www.example.com/about", "About the demo", 0, 1},
        };
        for (int i = 0; i < seedLinks.length; i++) {
            Object[] s = seedLinks[i];
            Link l = createLink(demo, domain((Integer) s[3]), (Integer) s[2], (String) s[0], (String) s[1], i % 3 == 2 ? 2 : 1);
            l.created = today.minusDays(182 - i * 11L);
            double base = 20 + 180 * noise(l.id, 1);
            double cpm = 0.8 + 3.2 * noise(l.id, 2);
            for (LocalDate d = l.created; !d.isAfter(today); d = d.plusDays(1)) {
                Day day = new Day();
                day.date = d;
                day.views = Math.round(base * (0.4 + 1.2 * noise(l.id, d.toEpochDay())));
                day.uniques = Math.round(day.views * (0.55 + 0.35 * noise(d.toEpochDay(), l.id)));
                day.earnings = day.views * cpm / 1000;
                l.days.add(day);
            }
        }

        for (LocalDate d = today.minusDays(200); !d.isAfter(today); d = d.plusDays(1)) {
            PopDay p = new PopDay();
            p.userId = demo.id;
            p.date = d;
            p.amount = Math.round((0.02 + 0.6 * noise(demo.id, d.toEpochDay())) * 100000) / 100000.0;
            popDays.add(p);
        }

        String[] kinds = {"pub", "pub", "adv", "pop", "pub", "pop", "adv", "pub", "pop", "adv", "pub", "pop", "pop", "adv", "pub"};
        for (int i = 0; i < kinds.length; i++) {
            Referral r = new Referral();
            r.kind = kinds[i];
            r.referrerId = demo.id;
            r.id = 52001 + i * 37;
            r.date = today.minusDays(9 + i * 23L);
            r.earnings = Math.round((8 + 240 * noise(r.id, 3)) * 100) / 100.0;
            r.commission = Math.round(r.earnings * ("adv".equals(r.kind) ? 0.05 : 0.2) * 100000) / 100000.0;
            r.refererUrl = "https://www.example.net/page-" + (i + 1);
            r.banned = i % 5 == 4;
            r.finished = "adv".equals(r.kind) && i > 5;
            r.status = r.finished ? "finished" : "active";
            referrals.add(r);
        }

        String[][] seedCountries = {
                {"Australia", "AU", "61"}, {"Brazil", "BR", "55"}, {"Canada", "CA", "1"},
                {"France", "FR", "33"}, {"Germany", "DE", "49"}, {"India", "IN", "91"},
                {"Italy", "IT", "39"}, {"Japan", "JP", "81"}, {"Netherlands", "NL", "31"},
                {"Poland", "PL", "48"}, {"Portugal", "PT", "351"}, {"Romania", "RO", "40"},
                {"Spain", "ES", "34"}, {"United Kingdom", "GB", "44"}, {"United States", "US", "1"},
        };
        for (int i = 0; i < seedCountries.length; i++) {
            Country c = new Country();
            c.id = i + 1;
            c.name = seedCountries[i][0];
            c.code = seedCountries[i][1];
            c.phone = seedCountries[i][2];
            countries.add(c);
        }

        String[] topics = {"Payment schedule update", "New short domain available", "Improved link statistics",
                "Scheduled maintenance", "Referral programme changes"};
        for (int i = 0; i < 25; i++) {
            Announcement a = new Announcement();
            a.title = "#" + (25 - i) + " " + topics[i % topics.length];
            a.date = today.minusDays(6L * i).format(DAY);
            a.description = "Notice " + (25 - i) + " of the demo announcements: " + topics[i % topics.length].toLowerCase(Locale.US)
                    + ". Nothing changes for your links; this text only fills the list.";
            announcements.add(a);
        }
    }

    private void addDomain(long id, String name, boolean isPublic, long ownerId) {
        Domain d = new Domain();
        d.id = id;
        d.name = name;
        d.isPublic = isPublic;
        d.ownerId = ownerId;
        domains.add(d);
    }

    /** A fixed pseudo-random number in [0, 1) for the pair (a, b): the same inputs give the same output. */
    static double noise(long a, long b) {
        long x = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL + 0x165667B19E3779F9L;
        x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
        x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
        x ^= x >>> 33;
        return (x >>> 11) * 0x1.0p-53;
    }

    static String base62(long n) {
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(digits.charAt((int) (n % 62)));
            n /= 62;
        } while (n > 0);
        return sb.reverse().toString();
    }

    static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
