/*
 * Wraps a response as a map with upper-cased keys, so lookups ignore case. The JSONObject
 * constructor turns nested objects into child ResultItems, arrays into Lists and other values into
 * strings. The typed getters fetch by key, convert, and fall back to a default when the key is
 * missing or conversion throws. A key like a|b walks into nested items.
 */
package com.evsania.hcreditlow.platform.net.base;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NumberUtil;

public class ResultItem implements Serializable {
	private static final long serialVersionUID = -4895681135228175505L;
	private String jsonString;

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	/**
	 * put upper-cases keys, but the HashMap constructor copies keys as given, so those keys are
	 * found only if they are already upper case.
	 */
	private Map<String, Object> items = new HashMap<String, Object>();

	public ResultItem() {
	}

	/**
	 * 利用json字符解析成功
	 * 
	 * @param obj
	 */
	public ResultItem(JSONObject obj) {
		if (obj != null) {
			@SuppressWarnings("unchecked")
			Iterator<String> keyItor = obj.keys();
			while (keyItor.hasNext()) {
				String key = keyItor.next();
				Object value;
				try {
					value = obj.get(key);
					if (value != null) {
						if (value instanceof JSONObject) {

							ResultItem ri = new ResultItem((JSONObject) value);
							put(key, ri);
						} else if (value instanceof JSONArray) {
							List<Object> objArrays = new ArrayList<Object>();
							JSONArray jsonArray = (JSONArray) value;
							// Object elements become ResultItems; any other element, including a
							// nested array, stays as the raw org.json value.
							for (int index = 0; index < jsonArray.length(); index++) {
								Object childObj = jsonArray.get(index);
								if (childObj instanceof JSONObject) {
									ResultItem childItem = new ResultItem(jsonArray.getJSONObject(index));
									objArrays.add(childItem);
								} else {
									objArrays.add(childObj);
								}
							}

							put(key, objArrays);
						} else {
							// Numbers, booleans and JSONObject.NULL are kept as text, so JSON null
							// becomes the string "null"; the typed getters parse this text.
							put(key, value.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public ResultItem(HashMap<String, Object> values) {
		this.items.putAll(values);
	}

	public ResultItem(String jsonString) {
		this.jsonString = jsonString;
	}

	public Object get(String key) {
		// The key is treated as a path only when it contains a pipe that is not its first
		// character.
		if (!TextUtils.isEmpty(key) && key.indexOf("|") > 0) {
			// For example, "data|id" fetches DATA, then fetches ID inside it when DATA is a
			// ResultItem.
			String[] keys = key.split("\\|");
			Object obj = null;
			boolean isFirst = true;
			for (String k : keys) {
				if (obj == null) {
					if (isFirst == false)
						break;
					obj = this.get(k);
					isFirst = false;
				} else if (obj != null) {
					// A value that is not a ResultItem skips the remaining segments and is
					// returned as is, so "name|x" returns NAME's text.
					if (obj instanceof ResultItem) {
						obj = ((ResultItem) obj).get(k);
					}
				}
			}
			if (obj != null) {
				return obj;
			}
		}
		// Reached when the key has no pipe or the path gave null; the whole key, pipe included, is
		// then looked up directly.
		return this.items.get(key.toUpperCase());
	}

	public <T> T get(String key, Class<T> clz) {
		Object fields = null;
		try {
			fields = get(key);
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return (T) fields;
	}

	public String getBase64(String key) {
		return getBase64(key, "");
	}

	public String getBase64(String key, String defaultValue) {
		String resultString = defaultValue;
		try {
			Object values = get(key);
			if (values == null) {
				resultString = defaultValue;
			} else {
				resultString = values.toString();
			}
			if (values != null) {
				try {
					// Flag 0 is Base64.DEFAULT; text that fails to decode is returned undecoded,
					// and a missing key gives defaultValue.
					byte[] vs = Base64.decode(resultString.toString(), 0);
					resultString = new String(vs, "UTF8");
					return resultString;
				} catch (Exception e) {
					Logger.error("ResultItem", "ResultItem", e);
					return resultString;
				}
			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return resultString;
	}

	public Boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public Boolean getBoolean(String key, boolean defaultValue) {
		Boolean d = defaultValue;
		try {
			Object values = get(key);
			if (values != null) {
				// Only "true" in any case gives true; other text such as "1" gives false, not
				// defaultValue.
				d = Boolean.valueOf(values.toString());
			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return d;
	}

	public Double getDouble(String key) {
		return getDouble(key, 0.00);
	}

	public Double getDouble(String key, double defaultValue) {
		Double d = defaultValue;
		try {
			Object values = get(key);
			if (values != null) {
				// Values parsed from JSON are strings, so this branch matches only values added
				// through put or the HashMap constructor.
				if (values instanceof Double) {
					d = (Double) values;
				} else {
					d = Double.valueOf(values.toString());
				}
				// Every found value passes through NumberUtil.round with 2; defaultValue is
				// returned unrounded.
				d = NumberUtil.round(d, 2);

			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return d;
	}

	public int getEnumValue(String key) {
		return getEnumValue(key, 0);
	}

	public int getEnumValue(String key, int defaultValue) {
		Object enumObj = get(key);
		ResultItem resultItem = enumObj instanceof ResultItem ? (ResultItem) enumObj : null;
		int enumValue = defaultValue;

		if (resultItem != null) {
			// Expects a nested object with a "val" member, so {"status":{"val":3}} gives 3. A
			// plain value gives defaultValue, but an object without val gives 0.
			enumValue = resultItem.getInt("val");
		}
		return enumValue;
	}

	public float getFloat(String key) {
		return getFloat(key, 0.00f);
	}

	public float getFloat(String key, float defaultValue) {
		float d = defaultValue;
		try {
			Object values = get(key);
			if (values != null) {
				if (values instanceof Float) {
					d = (Float) values;
				} else {
					d = Float.valueOf(values.toString());
				}
			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return d;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		int d = defaultValue;
		try {
			Object values = get(key);
			if (values != null) {
				if (values instanceof Integer) {
					d = (Integer) values;
				} else {
					// The "null" text from JSON null keeps the default; non-integer text like
					// "1.5" throws inside the try and also keeps it.
					if (!"null".equals(values.toString())) {
						d = Integer.valueOf(values.toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.error("ResultItem", "ResultItem", e);
		}
		return d;
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public long getLong(String key, long defaultValue) {
		long d = defaultValue;
		try {
			Object values = get(key);
			if (values != null) {
				if (values instanceof Long) {
					d = (Long) values;
				} else {
					d = Long.valueOf(values.toString());
				}
			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return d;
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		String resultString = defaultValue;
		try {
			Object values = get(key);
			if (values == null) {
				resultString = "";
			} else {
				resultString = values.toString();
			}
			if (values != null) {
				// A missing key gives defaultValue, and an empty string gives defaultValue unless
				// that is null; anything else returns its text.
				if (values.equals("") && defaultValue != null) {
					resultString = defaultValue;
					return defaultValue;
				} else {
					return resultString;
				}
			} else {
				return defaultValue;
			}
		} catch (Exception e) {
			Logger.error("ResultItem", "ResultItem", e);
		}
		return resultString;
	}

	public List<ResultItem> getItems(String key) {
		try {
			Object values = get(key);
			if (values != null) {
				if (values instanceof ResultItem) {
					// A single nested object becomes a fixed-size one-element list, so object and
					// array answers read the same.
					List<ResultItem> items = Arrays.asList((ResultItem) values);
					return items;
				}
				if (values instanceof List) {
					List tempList = (List) values;
					if (tempList.size() > 0) {
						// Only the first element is checked; an empty list, or one starting with a
						// non-object such as [1,2], returns null.
						if (tempList.get(0) instanceof ResultItem) {
							return (List<ResultItem>) values;
						}
					}
				}
			}
		} catch (Exception e) {

			Logger.error("ResultItem", "ResultItem", e);
		}
		return null;
	}

	public void put(String key, Object value) {
		this.items.put(key.toUpperCase(), value);
	}

}
