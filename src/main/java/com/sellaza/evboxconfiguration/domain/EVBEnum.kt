/*
 * Groups the string-backed enums for device settings and states inside a companion object, with
 * each constant carrying the text form of its value. Most of them override toString with
 * @JsonValue, so Jackson writes that text instead of the constant name. fromString goes the other
 * way, but it matches by constant name only.
 */
package com.sellaza.evboxconfiguration.domain

import com.fasterxml.jackson.annotation.JsonValue

class EVBEnum {
	companion object {
		enum class Door(val value: String) {
			CLOSED("DoorClosed"),
			OPEN("DoorOpen");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Loss(val value: String) {
			MAXIMUM("Maximum"),
			MINIMUM("Minimum"),
			PAUSE("Pause");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Color(val value: String) {
			AQUA("Aqua"),
			BLUE("Blue"),
			GREEN("Green"),
			OFF("Off"),
			PURPLE("Purple"),
			RED("Red"),
			WHITE("White"),
			YELLOW("Yellow");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Connect(val value: String) {
			CONNECTED("Connected"),
			DISCONNECTED("Disconnected"),
			NETWORKDISABLED("Disconnected: network disabled"),
			OUTOFRANGE("Disconnected: out of range"),
			REMOTECLOSE("Disconnected: remote close"),
			ROAMING("Disconnected: roaming"),
			SECURITYPROBLEMS("Disconnected: security problems");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Phase(val value: String) {
			L1("L1"),
			L2("L2"),
			L3("L3");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		/**
		 * Unlike its neighbours it has no toString override, so toString and Jackson's default use
		 * the constant name, e.g. LOCALLIST, while value still holds "LocalList".
		 */
		enum class DFile(val value: String) {
			CONFIGURATION("Configuration"),
			DIAGNOSTICS("Diagnostics"),
			FIRMWARE("Firmware"),
			HISTORY("History"),
			LOCALLIST("LocalList"),
			MEMORY("Memory"),
			PROFILE("Profile")
		}

		enum class DAction(val value: String) {
			DOWNLOAD("Download"),
			UPLOAD("Upload");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class DStatus(val value: String) {
			CONNECTIONERROR("ConnectionError"),
			DOWNLOADED("Downloaded"),
			FILECORRUPTED("FileCorrupted"),
			FILEINCOMPATIBLE("FileIncompatible"),
			NOTSUPPORTED("NotSupported"),
			UPLOADED("Uploaded");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class AuthSuite(val value: String) {
			EAP("EAP"),
			PSK("PSK"),
			SHAREDSECRET("Shared secret"),
			WPA("WPA"),
			WPA2("WPA2");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class AuthType(val value: String) {
			LEAP("LEAP"),
			OPEN("Open"),
			PEAP("PEAP"),
			WPA("WPA/WPA2 PSK");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Ciphers(val value: String) {
			AES("AES CCMP"),
			TKIP("TKIP"),
			WEP128("WEP128"),
			WEP64("WEP64");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class LAction(val value: String) {
			ADD("Add"),
			CLEAR("Clear"),
			REMOVE("Remove");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Version(val value: String) {
			V12("1.2"),
			V15J("1.5J"),
			V15S("1.5S"),
			V16J("1.6J"),
			V16S("1.6S");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class Input(val value: String) {
			FUSEMONITORING("FuseMonitoring"),
			NOTCONNECTED("NotConnected"),
			POWERRELAYMONITORING("PowerRelayMonitoring"),
			SCHUKOSOCKET("SchukoSocket"),
			STARTBUTTON("StartButton"),
			TILTSENSOR("TiltSensor"),
			TEMPERATURESENSOR("TemperatureSensor");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class OnOff(val value: String) {
			OFF("0"),
			ON("1");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class YesNo(val value: String) {
			YES("1"),
			NO("0");

			@JsonValue
			override fun toString(): String {
				return value
			}
			/**
			 * True only for YES, whose value is "1"; NO ("0") gives false.
			 */
			fun toBoolean(): Boolean{
				return value == "1"
			}
		}

		enum class YesNoAutostart(val value: String) {
			YES("1"),
			/**
			 * NO is a single space rather than "0", so toBoolean gives true only for YES and false
			 * for NO.
			 */
			NO(" ");

			@JsonValue
			override fun toString(): String {
				return value
			}
			fun toBoolean(): Boolean{
				return value == "1"
			}
		}

		enum class WifiMode(val value: String) {
			ADHOC("Ad-hoc"),
			INFRASTRUCTURE("Infrastructure");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		/**
		 * The declared order does not follow the numeric codes, so ordinal and compareTo do not
		 * match the numeric value; compare by value when the code matters.
		 */
		enum class NetworkStatus(val value: String) {
			CONNECTING("6"),
			WRONGPASSWORD("4"),
			CONNECTED("7"),
			DISCONNECTED("0");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class CCID(val value: String) {
			NONE("No CCID"),
			V1("CCID V1"),
			V2("CCID V2"),
			V2TRIP("CCID V2 Trip");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		enum class LedState(val value: String) {
			OFF("Off"),
			ON("On"),
			TIME("Time");

			@JsonValue
			override fun toString(): String {
				return value
			}
		}

		/**
		 * Looks up the constant by its Kotlin name, not its value, and the match is
		 * case-sensitive. For example, fromString<Door>("OPEN") gives Door.OPEN, but "DoorOpen"
		 * matches nothing, and first then throws NoSuchElementException.
		 */
		inline fun <reified T : Enum<*>> fromString(value: String): T {
			return T::class.java.enumConstants.first {
				it.name == value
			}
		}
	}
}
