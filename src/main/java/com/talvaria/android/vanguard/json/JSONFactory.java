/*
 * Turns a request-type code plus an argument object into a JSON request body assembled by hand
 * with StringBuilder. generateJSONString picks a builder by code after checking the argument's
 * class, and each builder writes a fixed set of short keys starting with the device ID under
 * "did", taken from DeviceUtils except in the three incident builders, which use the ID stored in
 * the argument. User-entered strings pass through jsonEscape so quotes and control characters
 * cannot break the text. The result is null whenever the code has no case or the argument has the
 * wrong type, so callers must handle null.
 */
package com.talvaria.android.vanguard.json;

import android.content.Context;

import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import org.json.JSONObject;

public class JSONFactory {
	/**
	 * Request-type codes accepted by generateJSONString; the values are not contiguous, and a code
	 * with no case below falls to default and produces null.
	 */
	public static final int RETRIEVE_THRESHOLD = 7;
	public static final int SCORE_JOURNEY = 8;
	public static final int RETRIEVE_SCORE = 9;
	public static final int UPLOAD_DOCUMENT = 16;
	public static final int ADD_REGISTRATION = 17;
	public static final int REMOVE_REGISTRATION = 18;
	public static final int RETRIEVE_REGISTERED_DEVICES = 19;
	public static final int SEND_INCIDENT_DETAILS = 20;
	public static final int SEND_INCIDENT_IMAGE = 21;
    public static final int SEND_INCIDENT_COMPLETED = 22;
    public static final int SEND_NEW_USER_DETAILS = 23;
    public static final int SEND_UPDATED_USER_DETAILS = 24;
    public static final int RESET_PASSWORD = 32;
    public static final int SET_BUSINESS_TRIP = 33;
    public static final int GET_LEAGUES = 35;
    public static final int GET_FRIENDS = 36;
    public static final int INVITE_FRIENDS = 37;
    public static final int INVITE_ANSWER = 38;
    public static final int CHECK_NICKNAME = 39;
    public static final int INVITE_MULTIPLE_FRIENDS = 40;
	
	/**
	 * Returns null when args is null, because instanceof is false for null, and also when args has
	 * a class other than the one the case expects, for example a Long passed for RETRIEVE_SCORE.
	 */
	public static String generateJSONString(Context context, int nRequestType, Object args) {
		String strJson = null;
		
		switch(nRequestType) {
			// These four codes build the same payload from an Integer, e.g. 42 gives
			// {"did":"…","tid":42}, so the body alone does not show which of the four was
			// requested.
			case RETRIEVE_THRESHOLD:
            case RETRIEVE_SCORE:
            case REMOVE_REGISTRATION:
			case RETRIEVE_REGISTERED_DEVICES:
				if(args instanceof Integer) {
					if(args != null) {
						strJson = buildTransmissionIdJson(context, (Integer)args);
					}
				}
				break;
			case UPLOAD_DOCUMENT:
				if(args instanceof ArgsDocument) {
					if(args != null) {
						strJson = buildDocumentJson(context, (ArgsDocument)args);
					}
				}
				break;
			case ADD_REGISTRATION:
				if(args instanceof ArgsRegistration) {
					if(args != null) {
						strJson = buildRegistrationJson(context, (ArgsRegistration)args);
					}
				}
				break;
			case SEND_INCIDENT_DETAILS:
				if(args instanceof ArgsIncident) {
					if(args != null) {
						strJson = buildIncidentJson((ArgsIncident)args);
					}
				}
				break;
			case SEND_INCIDENT_IMAGE:
				if(args instanceof ArgsIncidentImage) {
					if(args != null) {
						strJson = buildIncidentImageJson((ArgsIncidentImage)args);
					}
				}
				break;
			case SEND_NEW_USER_DETAILS:
				if(args instanceof ArgsUser) {
					if(args != null) {
						strJson = buildNewUserJson(context, (ArgsUser)args);
					}
				}
				break;
			case SEND_UPDATED_USER_DETAILS:
				if(args instanceof ArgsUser) {
					if(args != null) {
						strJson = buildUpdatedUserJson(context, (ArgsUser)args);
					}
				}
				break;
			// Completion reuses the incident image argument type, but only the device and incident
			// IDs are written.
			case SEND_INCIDENT_COMPLETED:
				if(args instanceof ArgsIncidentImage) {
					if(args != null) {
						strJson = buildIncidentCompletedJson((ArgsIncidentImage)args);
					}
				}
				break;
			// Password reset reuses ArgsUser and writes only the email and first name.
			case RESET_PASSWORD:
				if(args instanceof ArgsUser) {
					if(args != null) {
						strJson = buildResetPasswordJson(context, (ArgsUser)args);
					}
				}
				break;
			case SET_BUSINESS_TRIP:
				if(args instanceof ArgsSetBusinessTrip) {
					if(args != null) {
						strJson = buildBusinessTripJson(context, (ArgsSetBusinessTrip)args);
					}
				}
				break;
			// Leagues and friends requests produce identical bodies for the same user ID.
			case GET_LEAGUES:
				if(args instanceof Integer) {
					if(args != null) {
						strJson = buildLeaguesJson(context, (Integer)args);
					}
				}
				break;
			case GET_FRIENDS:
				if(args instanceof Integer) {
					if(args != null) {
						strJson = buildFriendsJson(context, (Integer)args);
					}
				}
				break;
			case INVITE_FRIENDS:
				if(args instanceof ArgsFriendInvite) {
					if(args != null) {
						strJson = buildFriendInviteJson(context, (ArgsFriendInvite)args);
					}
				}
				break;
			case INVITE_ANSWER:
				if(args instanceof ArgsFriendAnswer) {
					if(args != null) {
						strJson = buildFriendAnswerJson(context, (ArgsFriendAnswer)args);
					}
				}
				break;
			case CHECK_NICKNAME:
				if(args instanceof String) {
					if(args != null) {
						strJson = buildNicknameCheckJson(context, (String)args);
					}
				}
				break;
			case INVITE_MULTIPLE_FRIENDS:
				if(args instanceof ArgsFriendMultipleInvite) {
					if(args != null) {
						strJson = buildMultipleInviteJson(context, (ArgsFriendMultipleInvite)args);
					}
				}
				break;
			default:
				break;
		}
		
		return strJson;
	}
	
	/**
	 * Escapes a value for splicing between literal quotes: JSONObject.quote returns the value
	 * wrapped in quotes with quotes, backslashes and control characters escaped, and the substring
	 * drops those outer quotes, e.g. a"b becomes a\"b. String.valueOf turns null into the four
	 * letters null, so a null field is sent as the string "null", not as JSON null.
	 */
	private static String jsonEscape(String value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}
	
	private static String buildLeaguesJson(Context context, Integer userID) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			// The device ID from DeviceUtils is inserted without jsonEscape, so it must contain no
			// quote or backslash for the JSON to stay valid.
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			// Written as a bare number; the Integer cannot be null here because the caller's
			// instanceof check passed.
			sb.append("\"uid\":" + userID);
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildFriendsJson(Context context, Integer userID) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			sb.append("\"uid\":" + userID);
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildTransmissionIdJson(Context context, Integer transmissionID) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			sb.append("\"tid\":" + transmissionID);
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildDocumentJson(Context context, ArgsDocument args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			// The document type is sent as a quoted string, e.g. type 3 gives "dt":"3", not a JSON
			// number.
			sb.append("\"dt\":\"" + args.getDocumentType() + "\",");
			sb.append("\"ft\":\"" + jsonEscape(args.getFileType()) + "\",");
			sb.append("\"dd\":\"" + jsonEscape(args.getImageBase64String()) + "\"");
		sb.append("}");
		
		return sb.toString();
	}

	private static String buildRegistrationJson(Context context, ArgsRegistration args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			sb.append("\"pid\":\"" + jsonEscape(args.getPolicyID()) + "\",");
			sb.append("\"vrm\":\"" + jsonEscape(args.getVRM()) + "\",");
			// The device name comes from DeviceUtils rather than the argument object and is
			// escaped like user input.
			sb.append("\"dnn\":\"" + jsonEscape(DeviceUtils.getDeviceName(context)) + "\",");
			sb.append("\"ttl\":\"" + jsonEscape(args.getTitle()) + "\",");
			sb.append("\"fnm\":\"" + jsonEscape(args.getForename()) + "\",");
			sb.append("\"snm\":\"" + jsonEscape(args.getSurname()) + "\",");
			sb.append("\"pcd\":\"" + jsonEscape(args.getPostcode()) + "\",");
			sb.append("\"gdr\":\"" + jsonEscape(args.getGender()) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * The four fixed fields come first and each optional field opens with its own comma, so any
	 * mix of present and absent options stays valid JSON.
	 */
	private static String buildIncidentJson(ArgsIncident args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + jsonEscape(args.getDeviceID()) + "\",");
			sb.append("\"ihe\":\"" + jsonEscape(args.getEmail()) + "\",");
			sb.append("\"cn\":\"" + jsonEscape(args.getCustomerName()) + "\",");
			sb.append("\"cpn\":\"" + jsonEscape(args.getCustomerContact()) + "\"");
			// When StringUtils.isNullOrWhiteSpace reports the notes blank, the key is left out
			// entirely.
			if(!StringUtils.isNullOrWhiteSpace(args.getNotes())) {
				sb.append(",\"notes\":\"" + jsonEscape(args.getNotes()) + "\"");
			}
			// -1.0 is the unset value from ArgsIncident; other doubles are appended in Java's
			// decimal form, e.g. 51.5 gives ,"lat":51.5.
			if(args.getLatitude() != -1.0) {
				sb.append(",\"lat\":" + args.getLatitude());
			}
			if(args.getLongitude() != -1.0) {
				sb.append(",\"lng\":" + args.getLongitude());
			}
			// The getter widens the int to long, so the comparison with -1 still matches the
			// default.
			if(args.getIncidentType() != -1) {
				sb.append(",\"incidenttype\":" + args.getIncidentType());
			}
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildIncidentImageJson(ArgsIncidentImage args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + jsonEscape(args.getDeviceID()) + "\",");
			// The incident ID is quoted, e.g. 17 gives "iid":"17", here and in the completion
			// builder.
			sb.append("\"iid\":\"" + args.getIncidentID() + "\",");
			sb.append("\"photo\":\"" + jsonEscape(args.getImageBase64String()) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildIncidentCompletedJson(ArgsIncidentImage args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + jsonEscape(args.getDeviceID()) + "\",");
			sb.append("\"iid\":\"" + args.getIncidentID() + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * No user ID is sent for a new user. Every field up to the nickname ends with a comma and the
	 * registration type always comes last without one, which keeps the commas right.
	 */
	private static String buildNewUserJson(Context context, ArgsUser args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			// facebookID is a bare long number, while the renewal month below is quoted, e.g. 6
			// gives "rm":"6".
			sb.append("\"fid\":" + args.getFacebookID() + ",");
			sb.append("\"fn\":\"" + jsonEscape(args.getFirstName()) + "\",");
			sb.append("\"sn\":\"" + jsonEscape(args.getSurname()) + "\",");
			sb.append("\"dob\":\"" + jsonEscape(args.getDOB()) + "\",");
			sb.append("\"em\":\"" + jsonEscape(args.getEmail()) + "\",");
			sb.append("\"vrm\":\"" + jsonEscape(args.getVRM()) + "\",");
			sb.append("\"rm\":\"" + args.getRenewalMonth() + "\",");
			sb.append("\"nm\":\"" + jsonEscape(args.getNickname()) + "\",");
			// The county entry carries its own trailing comma, which works because the
			// registration type always follows; skipping it leaves the commas balanced.
			if(!StringUtils.isNullOrWhiteSpace(args.getCounty())) {
				sb.append("\"ct\":\"" + jsonEscape(args.getCounty()) + "\",");
			}
			sb.append("\"rt\":" + args.getRegistrationType());
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildUpdatedUserJson(Context context, ArgsUser args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			// Unlike the new-user body, the user ID is included, as a quoted string.
			sb.append("\"uid\":\"" + args.getUserID() + "\",");
			sb.append("\"fid\":" + args.getFacebookID() + ",");
			sb.append("\"fn\":\"" + jsonEscape(args.getFirstName()) + "\",");
			sb.append("\"sn\":\"" + jsonEscape(args.getSurname()) + "\",");
			sb.append("\"dob\":\"" + jsonEscape(args.getDOB()) + "\",");
			sb.append("\"em\":\"" + jsonEscape(args.getEmail()) + "\",");
			sb.append("\"vrm\":\"" + jsonEscape(args.getVRM()) + "\",");
			sb.append("\"rm\":\"" + args.getRenewalMonth() + "\",");
			sb.append("\"nm\":\"" + jsonEscape(args.getNickname()) + "\",");
			if(!StringUtils.isNullOrWhiteSpace(args.getCounty())) {
				sb.append("\"ct\":\"" + jsonEscape(args.getCounty()) + "\",");
			}
			sb.append("\"rt\":" + args.getRegistrationType());
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildResetPasswordJson(Context context, ArgsUser args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
			sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
			sb.append("\"email\":\"" + jsonEscape(args.getEmail()) + "\",");
			sb.append("\"name\":\"" + jsonEscape(args.getFirstName()) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildBusinessTripJson(Context context, ArgsSetBusinessTrip args) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
		sb.append("\"jid\":\"" + args.getJourneyID() + "\",");
		// The flag is sent as the string "1" or "0" and the journey ID is quoted too, e.g.
		// {"did":"…","jid":"12","btrip":"1"}.
		sb.append("\"btrip\":\"" + (args.getIsBusinessTrip() ? 1 : 0) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildFriendInviteJson(Context context, ArgsFriendInvite invite) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
		sb.append("\"uid\":\"" + invite.getUserID() + "\",");
		sb.append("\"fem\":\"" + jsonEscape(invite.getEmail()) + "\",");
		sb.append("\"fnm\":\"" + jsonEscape(invite.getNickname()) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildFriendAnswerJson(Context context, ArgsFriendAnswer answer) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
		sb.append("\"uid\":\"" + answer.getUserID() + "\",");
		sb.append("\"ruid\":\"" + answer.getRuid() + "\",");
		// The answer follows the same "1"/"0" string form as the business-trip flag.
		sb.append("\"a\":\"" + (answer.getAnswer() ? 1 : 0) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	private static String buildNicknameCheckJson(Context context, String nickname) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
		sb.append("\"nm\":\"" + jsonEscape(nickname) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Each array is written only when its list is non-null and non-empty. The loop writes every
	 * element but the last followed by a comma, then the last element closes the array, e.g.
	 * ["a","b"] gives "emails":["a","b"]; null elements become the string "null" through
	 * jsonEscape.
	 */
	private static String buildMultipleInviteJson(Context context, ArgsFriendMultipleInvite invite) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"did\":\"" + DeviceUtils.getDeviceID(context) + "\",");
		sb.append("\"uid\":\"" + invite.getUserID() + "\"");
		if(invite.getEmails() != null && invite.getEmails().size() > 0) {
			sb.append(",\"emails\":[");
			for(int emails = 0; emails < invite.getEmails().size() - 1; emails++) {
				sb.append("\"" + jsonEscape(invite.getEmails().get(emails)) + "\",");
			}
			sb.append("\"" + jsonEscape(invite.getEmails().get(invite.getEmails().size() - 1)) + "\"]");
		}
		// A separator is written before the nicknames array whenever it is present.
		if(invite.getNicknames() != null && invite.getNicknames().size() > 0) {
			sb.append(",");
		}
		// The uid field is always written first, so this separator works whether or not emails
		// were written, e.g. no emails and nicknames ["x"] give
		// {"did":"…","uid":"5","nicknames":["x"]}.
		if(invite.getNicknames() != null && invite.getNicknames().size() > 0) {
			sb.append("\"nicknames\":[");
			for(int nicknames = 0; nicknames < invite.getNicknames().size() - 1; nicknames++) {
				sb.append("\"" + jsonEscape(invite.getNicknames().get(nicknames)) + "\",");
			}
			sb.append("\"" + jsonEscape(invite.getNicknames().get(invite.getNicknames().size() - 1)) + "\"]");
		}
		sb.append("}");
		
		return sb.toString();
	}
}
