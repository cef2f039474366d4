package stubs;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's account and support side: login by SMS code on service.example
 * (sendVerificationCode "sends" the code by printing it to the log, checkVerificationCode checks
 * it and issues a Bearer token), the ticket list on api-host.example, the tickets and their
 * messages on ticket-api.example, and the avatars (small solid PNGs) the messages name. Tickets
 * live in map("tickets") as plain maps; the support staff's side is reply(), which a test calls.
 */
public final class SupportRoutes {

    /** The status the app compares with to know a ticket is closed. */
    static final String CLOSED = "بسته شده";
    static final String OPEN = "باز";
    static final int PAGE_SIZE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Backend.route("service.example/api/sendVerificationCode", SupportRoutes::sendVerificationCode);
        Backend.route("service.example/api/checkVerificationCode", SupportRoutes::checkVerificationCode);
        Backend.route("api-host.example/api/getTicketList", SupportRoutes::getTicketList);
        Backend.route("ticket-api.example/api/createTicket", SupportRoutes::createTicket);
        Backend.route("ticket-api.example/api/getTicketMessages", SupportRoutes::getTicketMessages);
        Backend.route("ticket-api.example/api/sendTicketMessage", SupportRoutes::sendTicketMessage);
        Backend.route("ticket-api.example/api/closeTicket/", SupportRoutes::closeTicket);
        Backend.route("ticket-api.example/avatars/", SupportRoutes::avatar);
    }

    static Object sendVerificationCode(Backend.Request request) {
        if (!Backend.WEBSERVICE_ID.equals(request.form("webserviceId")))
            return Backend.error("Unknown webservice");
        String cellphone = request.form("cellphone");
        if (!cellphone.matches("09[0-49]\\d{8}"))
            return Backend.error("Invalid cellphone number");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Backend.map("verificationCodes").put(cellphone, code);
        Backend.log("SMS to " + cellphone + ": verification code " + code);
        return Backend.ok();
    }

    static Object checkVerificationCode(Backend.Request request) {
        if (!Backend.WEBSERVICE_ID.equals(request.form("webserviceId")))
            return Backend.error("Unknown webservice");
        String cellphone = request.form("cellphone");
        if (!Backend.map("verificationCodes").remove(cellphone, request.form("verificationCode")))
            return Backend.error("Wrong verification code");
        Map<String, Object> users = Backend.map("users");
        String uid = (String) users.computeIfAbsent(cellphone, phone -> String.valueOf(1000 + users.size()));
        String token = UUID.randomUUID().toString();
        Backend.map("tokens").put(token, cellphone);
        if (!request.form("fcmToken").isEmpty())
            Backend.map("pushTokens").put(cellphone, request.form("fcmToken"));
        Backend.log("user " + cellphone + " logged in (uid " + uid + ", device " + request.form("deviceId") + ")");
        return Backend.ok("token", token, "uid", uid, "avatar", "https://ticket-api.example/avatars/user-" + uid + ".png");
    }

    /** One page (newest first) of the user's open tickets, or of the closed ones for type "closed". */
    static Object getTicketList(Backend.Request request) {
        String user = user(request);
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        boolean closed = request.form("type").equals("closed");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> ticket : tickets())
            if (ticket.get("user").equals(user) && CLOSED.equals(ticket.get("status")) == closed)
                found.add(0, ticket);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> ticket : page(found, request.form("pageNumber"))) {
            boolean unread = false;
            for (Map<String, Object> message : messages(ticket))
                unread |= !message.get("sender_type").equals("user") && !(Boolean) message.get("seen");
            page.add(Map.of("id", ticket.get("id"), "showHint", unread, "date", ticket.get("date"),
                    "type", ticket.get("type"), "title", ticket.get("title"), "status", ticket.get("status")));
        }
        return Backend.ok("tickets", page, "totalPage", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    static Object createTicket(Backend.Request request) {
        String user = user(request);
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        if (request.form("title").isEmpty() || request.form("message").isEmpty())
            return Backend.error("A ticket needs a title and a message");
        return Backend.ok("ticketId", openTicket(user, request.form("title"), request.form("message")));
    }

    /** A new open ticket of the user (a cellphone) holding its first message; returns its id. */
    public static int openTicket(String user, String title, String message) {
        synchronized (Backend.map("tickets")) {
            int id = 100 + Backend.map("tickets").size();
            Map<String, Object> ticket = new LinkedHashMap<>();
            ticket.put("id", id);
            ticket.put("user", user);
            ticket.put("title", title);
            ticket.put("type", "general");
            ticket.put("status", OPEN);
            ticket.put("date", now());
            ticket.put("messages", new ArrayList<Map<String, Object>>());
            addMessage(ticket, "user", user, "", "", message);
            Backend.map("tickets").put(String.valueOf(id), ticket);
            Backend.log("ticket " + id + " of " + user + ": " + title);
            return id;
        }
    }

    /** One page of a ticket's messages, newest first; reading them marks the staff's ones seen. */
    static Object getTicketMessages(Backend.Request request) {
        String user = user(request);
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        Map<String, Object> ticket = ticket(user, request.form("ticketId"));
        if (ticket == null)
            return Backend.error("No such ticket");
        List<Map<String, Object>> newestFirst = new ArrayList<>();
        for (Map<String, Object> message : messages(ticket))
            newestFirst.add(0, message);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> message : page(newestFirst, request.form("pageNumber"))) {
            page.add(new LinkedHashMap<>(message));
            if (!message.get("sender_type").equals("user"))
                message.put("seen", true);
        }
        return Backend.ok("ticket", Map.of("title", ticket.get("title"), "date", ticket.get("date")),
                "totalPage", Math.max(1, (newestFirst.size() + PAGE_SIZE - 1) / PAGE_SIZE), "messages", page);
    }

    static Object sendTicketMessage(Backend.Request request) {
        String user = user(request);
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        Map<String, Object> ticket = ticket(user, request.form("ticketId"));
        if (ticket == null)
            return Backend.error("No such ticket");
        if (CLOSED.equals(ticket.get("status")))
            return Backend.error("This ticket is closed");
        if (request.form("message").isEmpty())
            return Backend.error("The message is empty");
        addMessage(ticket, "user", user, "", "", request.form("message"));
        return Backend.ok();
    }

    static Object closeTicket(Backend.Request request) {
        String user = user(request);
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        Map<String, Object> ticket = ticket(user, request.rest);
        if (ticket == null)
            return Backend.error("No such ticket");
        ticket.put("status", CLOSED);
        Backend.log("ticket " + request.rest + " closed");
        return Backend.ok();
    }

    /** The support staff's answer to a ticket; it marks the user's messages before it seen. */
    @SuppressWarnings("unchecked")
    public static void reply(int ticketId, String staffId, String staffName, String text) {
        Map<String, Object> ticket = (Map<String, Object>) Backend.map("tickets").get(String.valueOf(ticketId));
        for (Map<String, Object> message : messages(ticket))
            if (message.get("sender_type").equals("user"))
                message.put("seen", true);
        addMessage(ticket, "support", staffName, staffId, "https://ticket-api.example/avatars/staff-" + staffId + ".png", text);
    }

    /** A small solid PNG for a user's or a staff member's avatar, its colour taken from the name. */
    static Object avatar(Backend.Request request) throws IOException {
        String name = request.rest.replaceFirst("\\.png$", "");
        boolean known = name.startsWith("staff-") || (name.startsWith("user-") && Backend.map("users").containsValue(name.substring(5)));
        if (!known || !request.rest.endsWith(".png"))
            return Backend.error("No such avatar");
        return Backend.solidPng(name, 8, 8);
    }

    // ---- state

    /** The cellphone a Bearer token was issued to at login, or null (no token, unknown, a guest's). */
    private static String user(Backend.Request request) {
        String user = request.user();
        return user != null && Backend.map("users").containsKey(user) ? user : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> tickets() {
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (Object ticket : Backend.map("tickets").values())
            tickets.add((Map<String, Object>) ticket);
        tickets.sort((a, b) -> (Integer) a.get("id") - (Integer) b.get("id"));
        return tickets;
    }

    private static Map<String, Object> ticket(String user, String id) {
        for (Map<String, Object> ticket : tickets())
            if (String.valueOf(ticket.get("id")).equals(id) && ticket.get("user").equals(user))
                return ticket;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Map<String, Object> ticket) {
        return (List<Map<String, Object>>) ticket.get("messages");
    }

    private static void addMessage(Map<String, Object> ticket, String senderType, String senderName, String senderId, String avatar, String content) {
        synchronized (ticket) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("id", messages(ticket).size() + 1);
            message.put("sender_type", senderType);
            message.put("sender_name", senderName);
            message.put("sender_id", senderId);
            message.put("avatar", avatar);
            message.put("content", content);
            message.put("date", now());
            message.put("seen", false);
            messages(ticket).add(message);
        }
    }

    private static <T> List<T> page(List<T> all, String pageNumber) {
        int page = pageNumber.matches("\\d+") ? Integer.parseInt(pageNumber) : 1;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
    }
}
