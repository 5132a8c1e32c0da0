/*
 * Holds one contact's id, name, labeled phone numbers, lists of emails, addresses and websites,
 * company and job, and renders them as a JSONObject through toJson or as one line of text through
 * toString. addNumber appends numbers in order, and the constructor starts every list empty, so
 * both renderers loop over the lists without null checks.
 */
package com.pelledor.carbluetooth.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelledor.carbluetooth.util.AppLogger;

public class Contact {
    private int id;
    private String name;
    private List<LabeledNumber> numbers;
    private List<String> emails;
    private List<String> addresses;
    private List<String> websites;
    private String company;
    private String job;

    public Contact(int id, String name) {
        this.id = id;
        this.name = name;
        this.numbers = new ArrayList<>();
        this.emails = new ArrayList<>();
        this.addresses = new ArrayList<>();
        this.websites = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void addNumber(String number, String label) {
        numbers.add(new LabeledNumber(number, label));
    }

    public static class LabeledNumber {
        public String number;
        public String label;

        public LabeledNumber(String number, String label) {
            this.number = number;
            this.label = label;
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Inside each double-brace initializer, put fills the new anonymous JSONObject or
            // JSONArray, not obj. Numbers become one object keyed by label, so two numbers labeled
            // home keep only the later one. In org.json, putting a null value drops the key, so a
            // null company or job is left out.
            obj.put("contact_id", id)
                    .put("name", name)
                    .put("numbers", new JSONObject() {{
                        for (LabeledNumber number : numbers) {
                            put(number.label, number.number);
                        }
                    }})
                    .put("emails", new JSONArray() {{
                        for (String email : emails) {
                            put(email);
                        }
                    }})
                    .put("addresses", new JSONArray() {{
                        for (String address : addresses) {
                            put(address);
                        }
                    }})
                    .put("websites", new JSONArray() {{
                        for (String address : websites) {
                            put(address);
                        }
                    }})
                    .put("company", company)
                    .put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.logError("JsonObject construction failed");
            // Callers get null instead of a partial object, so they must check the result.
            obj = null;
        }
        return obj;
    }

    /**
     * Fields are split by three spaces, each list entry ends in a full-width semicolon, and a
     * number prints as number@label. For example, id 7 with 123 labeled home starts "id=7
     * name=...   numbers=123@home；   emails=". An empty list prints only its label.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(id).append("   ");
        builder.append("name=").append(name).append("   ");
        builder.append("numbers=");
        for (LabeledNumber number : numbers) {
            builder.append(number.number).append("@").append(number.label).append("；");
        }
        builder.append("   ");
        builder.append("emails=");
        for (String email : emails) {
            builder.append(email).append("；");
        }
        builder.append("   ");
        builder.append("addresses=");
        for (String address : addresses) {
            builder.append(address).append("；");
        }
        builder.append("   ");
        builder.append("websites=");
        for (String website : websites) {
            builder.append(website).append("；");
        }
        builder.append("   ");
        builder.append("company=").append(company).append("   ");
        builder.append("job=").append(job).append("   ");
        return builder.toString();
    }
}
