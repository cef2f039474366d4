package stubs;

import static stubs.Backend.WEBSERVICE_ID;
import static stubs.Backend.data;
import static stubs.Backend.error;
import static stubs.Backend.log;
import static stubs.Backend.map;
import static stubs.Backend.ok;
import static stubs.Backend.route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the bill services: the MCI mobile-bill inquiry of billing-api.example, the traffic
 * police (rahvar) fine inquiry of service.example with its captcha, and the rahvar inquiry page of
 * portal.example. Bill and payment ids carry the mod-11 check digits of Iranian bills that
 * BillActivity and PaymentHelperLayout verify; subscribers and fines come from
 * stubs/data/cellphoneBills.json and drivingBills.json. A captcha code is good for one inquiry.
 */
final class BillRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        route("billing-api.example/services/v3/EasyCharge/getCellphoneBill", BillRoutes::cellphoneBill);
        route("service.example/services/v3/EasyCharge/getDrivingBillCaptcha", BillRoutes::drivingBillCaptcha);
        route("service.example/captcha/", BillRoutes::captchaImage);
        route("service.example/services/v3/EasyCharge/getDrivingBill", BillRoutes::drivingBill);
        route("portal.example/rahvar", BillRoutes::rahvarPage);
    }

    /** Weights 2..7 from the rightmost digit, again from 2 after 7; remainders 0 and 1 give 0. */
    static int checkDigit(String digits) {
        int sum = 0;
        int weight = 2;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += (digits.charAt(i) - '0') * weight;
            weight = weight == 7 ? 2 : weight + 1;
        }
        int remainder = sum % 11;
        return remainder <= 1 ? 0 : 11 - remainder;
    }

    /** The file number, the bill type digit (5 mobile, 9 traffic fine) and the check digit. */
    static String billId(String file, int type) {
        String body = file + type;
        return body + checkDigit(body);
    }

    /**
     * The amount in thousands of rials, the year's last digit and the month, then the check digit
     * of those, then the check digit of the bill id and all that together.
     */
    static String paymentId(String billId, long rials, String yearAndMonth) {
        String body = rials / 1000 + yearAndMonth.substring(3, 4) + yearAndMonth.substring(5, 7);
        body += checkDigit(body);
        return body + checkDigit(Long.parseLong(billId) + body);
    }

    /** cellphone, period "0" mid-period or "1" end of period -> billId, paymentId. */
    static Object cellphoneBill(Backend.Request request) throws IOException {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        JsonObject bills = JsonParser.parseString(data("cellphoneBills.json")).getAsJsonObject();
        String cellphone = request.form("cellphone");
        JsonObject subscriber = bills.getAsJsonObject("subscribers").getAsJsonObject(cellphone);
        if (subscriber == null)
            return error("No bill for this number");
        long rials = subscriber.get("1".equals(request.form("period")) ? "endPeriod" : "midPeriod").getAsLong();
        // File number: the number without its 0 and the operator's digit 1.
        String billId = billId(cellphone.substring(1) + "1", 5);
        String paymentId = paymentId(billId, rials, bills.get("billingPeriod").getAsString());
        log("cellphone bill " + cellphone + ": " + billId + " / " + paymentId);
        return ok("billId", billId, "paymentId", paymentId);
    }

    static Object drivingBillCaptcha(Backend.Request request) {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        return ok("captchaImageUrl", newCaptcha());
    }

    /** Issues a five-digit code, the one the next inquiry must send, and gives its image's URL. */
    static String newCaptcha() {
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        String image = UUID.randomUUID().toString();
        map("captchaImages").put(image, code);
        map("drivingBill").put("captcha", code);
        log("captcha " + code);
        return "https://service.example/captcha/" + image + ".png";
    }

    /** The code drawn in seven-segment digits on a small PNG. */
    static Object captchaImage(Backend.Request request) throws IOException {
        String code = (String) map("captchaImages").get(request.rest.replace(".png", ""));
        if (code == null)
            return error("No such captcha");
        // segments a b c d e f g of each digit, as x, y, width, height in a 12 x 20 cell
        int[][] segments = {{2, 0, 8, 2}, {10, 2, 2, 7}, {10, 11, 2, 7}, {2, 18, 8, 2}, {0, 11, 2, 7}, {0, 2, 2, 7}, {2, 9, 8, 2}};
        String[] lit = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        BufferedImage image = new BufferedImage(code.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = image.createGraphics();
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, image.getWidth(), image.getHeight());
        pen.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++)
            for (char segment : lit[code.charAt(i) - '0'].toCharArray()) {
                int[] s = segments[segment - 'a'];
                pen.fillRect(4 + i * 16 + s[0], 4 + s[1], s[2], s[3]);
            }
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** webserviceId, barcode, captchaCode -> totalCount, billsInfo of the car's unpaid fines. */
    static Object drivingBill(Backend.Request request) throws IOException {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        return fines(request.form("barcode"), request.form("captchaCode"));
    }

    static Map<String, Object> fines(String barcode, String captchaCode) throws IOException {
        Object captcha = map("drivingBill").remove("captcha");
        if (captcha == null || !captcha.equals(captchaCode))
            return error("Wrong captcha code");
        JsonObject car = JsonParser.parseString(data("drivingBills.json")).getAsJsonObject().getAsJsonObject("cars").getAsJsonObject(barcode);
        if (car == null || car.getAsJsonArray("fines").size() == 0)
            return error("No unpaid fines for this barcode");
        List<Map<String, String>> bills = new ArrayList<>();
        for (JsonElement element : car.getAsJsonArray("fines")) {
            JsonObject fine = element.getAsJsonObject();
            Map<String, String> bill = new LinkedHashMap<>();
            bill.put("plaque", car.get("plaque").getAsString());
            for (String key : new String[]{"type", "city", "location", "datetime", "amount", "description"})
                bill.put(key, fine.get(key).getAsString());
            bill.put("bill_id", billId(fine.get("serial").getAsString(), 9));
            bill.put("payment_id", paymentId(bill.get("bill_id"), fine.get("amount").getAsLong(), bill.get("datetime")));
            bills.add(bill);
        }
        return ok("totalCount", String.valueOf(bills.size()), "billsInfo", bills);
    }

    /** The inquiry as a plain page: a form with a fresh captcha, and the fines once it is sent. */
    static Object rahvarPage(Backend.Request request) throws IOException {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>Traffic fines</h3>");
        if (!request.form("barcode").isEmpty()) {
            Map<String, Object> answer = fines(request.form("barcode"), request.form("captchaCode"));
            if (answer.containsKey("errorMessage"))
                page.append("<p>").append(answer.get("errorMessage")).append("</p>");
            else
                for (Object bill : (List<?>) answer.get("billsInfo"))
                    page.append("<p>").append(((Map<?, ?>) bill).values()).append("</p>");
        }
        page.append("<form method=\"get\">Barcode <input name=\"barcode\"><br><img src=\"").append(newCaptcha())
                .append("\"><br>Code <input name=\"captchaCode\"><br><input type=\"submit\" value=\"Inquire\"></form></body></html>");
        return page.toString();
    }
}
