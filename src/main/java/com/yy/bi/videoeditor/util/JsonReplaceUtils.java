/*
 * Writes a value into a Gson JSON tree at the paths listed in a replacement array, either as a
 * whole new value or by swapping a placeholder substring inside an existing string. The tree is
 * modified in place and also returned. For string placeholders, the untouched original is saved as
 * an extra root field keyed by the path. Applying a different value later therefore starts from
 * the template text rather than from an earlier result.
 */
package com.yy.bi.videoeditor.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;

public class JsonReplaceUtils {

    /**
     * andBackupOriginValue is the replacement value. Each replacements item is an object with key
     * and replace_value, plus start_index and end_index when the value is a string.
     */
    public static JsonElement applyReplacements(String andBackupOriginValue, @NonNull JsonElement modelJson, @NonNull JsonArray replacements) {
        return replaceInJson(modelJson, andBackupOriginValue, replacements);
    }

    private static JsonElement replaceInJson(
            JsonElement jsonElement,
            Object backupOriginValue,
            JsonArray replacements) {
        // With nothing to apply, the tree is returned untouched; a value that is not a String,
        // Float or Integer is also returned unchanged below.
        if (backupOriginValue == null
                || replacements == null
                || replacements.isJsonNull()
                || replacements.size() <= 0) {
            return jsonElement;
        }
        boolean replaceBySubstring = true;
        Object objectForReplace = backupOriginValue;
        // 这里要进行二次处理，有些替换内容是需要进行截取字符串后再替换，有部分是不需要的
        if (backupOriginValue instanceof String) {
            replaceBySubstring = true;
            objectForReplace = backupOriginValue;
        } else if (backupOriginValue instanceof Float) {
            replaceBySubstring = false;
            objectForReplace = backupOriginValue;
        } else if (backupOriginValue instanceof Integer) {
            replaceBySubstring = false;
            objectForReplace = backupOriginValue;
        } else {
            return jsonElement;
        }
        for (Iterator<JsonElement> it = replacements.iterator(); it.hasNext(); ) {
            JsonElement item = it.next();
            Object tempObjectForReplace = objectForReplace;
            // 某些模版内容需要分隔后再替换用
            if (replaceBySubstring && objectForReplace instanceof String) {
                String stringOrg = (String) objectForReplace;
                int startIndex = item.getAsJsonObject().getAsJsonPrimitive("start_index").getAsInt();
                int endIndex = item.getAsJsonObject().getAsJsonPrimitive("end_index").getAsInt();
                // Only a string value is cut. With value ABCDEF, start_index 1 and end_index 3
                // give BC, while out-of-range bounds such as end_index 10 fall back to the whole
                // string.
                if (startIndex < endIndex && startIndex < stringOrg.length() && endIndex < stringOrg.length() + 1) {
                    tempObjectForReplace = stringOrg.substring(startIndex, endIndex);
                }
            }

            // Every item must carry key and replace_value as primitives, or these lookups fail.
            String keyString = item.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
            String targetRegex = item.getAsJsonObject().getAsJsonPrimitive("replace_value").getAsString();
            if (keyString == null) {
                continue;
            }
            // The key is a dotted path whose segments may carry an array index: layers[2].text
            // walks into the layers array, takes element 2, then its text field.
            String[] pathArray = keyString.split("\\.");
            if (pathArray.length <= 0) {
                continue;
            }
            int length = pathArray.length;
            JsonElement currentNode = jsonElement;
            for (int i = 0; i < length; i++) {
                String key = pathArray[i];
                int indexStart = key.indexOf("[");
                int indexEnd = key.indexOf("]");
                String indexStr = null;
                // An index that does not parse as an integer leaves index at -1, so the whole
                // segment, brackets included, is looked up as a plain object key.
                if (indexStart != -1 && indexEnd != -1 && indexStart < indexEnd) {
                    indexStr = key.substring(indexStart + 1, indexEnd);
                }
                int index = -1;
                if (indexStr != null) {
                    try {
                        index = Integer.parseInt(indexStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (index != -1) {
                    String realName = key.substring(0, indexStart);
                    JsonElement current = null;
                    // 如果不存在多级关系，直接找介于“[]”中的
                    if (!TextUtils.isEmpty(realName)) {
                        // A segment such as items[0] reads the items array from the current object
                        // and then element 0; a bare [0] indexes the current node, which must
                        // itself be an array.
                        currentNode = currentNode.getAsJsonObject().get(realName);
                        if (currentNode != null) {
                            current = currentNode.getAsJsonArray().get(index);
                        }
                    } else {
                        current = currentNode.getAsJsonArray().get(index);
                    }
                    // A missing field stops the walk for this path, so that replacement is skipped
                    // without error.
                    if (current == null) {
                        break;
                    }

                    // Objects and arrays are descended into; the first primitive reached is the
                    // one that gets set.
                    if (!current.isJsonPrimitive()) {
                        currentNode = current;
                    } else {
                        // 设置
                        if (tempObjectForReplace instanceof String) {
                            // An empty replace_value means the value replaces the element
                            // outright, with no backup kept.
                            if (targetRegex.equals("")) {
                                currentNode.getAsJsonArray().set(index, new JsonPrimitive((String) tempObjectForReplace));
                            } else if (jsonElement.getAsJsonObject().has(keyString)) {
                                // Later passes rebuild from the backed-up original; if the
                                // original no longer contains the placeholder, the element is left
                                // as it is.
                                String prevTmp = jsonElement.getAsJsonObject().getAsJsonPrimitive(keyString).getAsString();
                                if (!TextUtils.isEmpty(prevTmp) && prevTmp.contains(targetRegex)) {
                                    currentNode.getAsJsonArray().set(index, new JsonPrimitive(prevTmp.replace(targetRegex, (String) tempObjectForReplace)));
                                }
                            } else {
                                // 以完整路径为键备份原始值，之后再次替换时使用
                                jsonElement.getAsJsonObject().add(keyString, new JsonPrimitive(current.getAsString()));
                                // On the first pass, the original text is stored at the root under
                                // the full path, such as list[1] for a top-level array element,
                                // which does not collide with the list field itself; then the
                                // placeholder is replaced.
                                currentNode.getAsJsonArray().set(index, new JsonPrimitive(current.getAsString().replace(targetRegex, (String) tempObjectForReplace)));
                            }

                        } else if (tempObjectForReplace instanceof Integer) {
                            // Numbers ignore replace_value and overwrite the element directly.
                            currentNode.getAsJsonArray().set(index, new JsonPrimitive((Integer) tempObjectForReplace));
                        } else if (tempObjectForReplace instanceof Float) {
                            currentNode.getAsJsonArray().set(index, new JsonPrimitive((Float) tempObjectForReplace));
                        }

                        // Setting an array element ends the walk for this item.
                        break;
                    }
                } else {
                    JsonElement current = null;
                    current = currentNode.getAsJsonObject().get(key);

                    if (current == null) {
                        break;
                    }

                    if (!current.isJsonPrimitive()) {
                        currentNode = current;
                    } else {
                        // 设置
                        if (tempObjectForReplace instanceof String) {
                            // A single top-level field keeps its backup under a separate key, apart from the field itself.
                            String backupKey = length > 1 ? keyString : keyString + ".";
                            if (targetRegex.equals("")) {
                                currentNode.getAsJsonObject().add(key, new JsonPrimitive((String) tempObjectForReplace));
                            } else if (jsonElement.getAsJsonObject().has(backupKey)) {
                                // Take text Hello NAME with replace_value NAME: the first value
                                // Tom stores Hello NAME under the backup key and writes Hello Tom.
                                // A later value Ann reads that backup and writes Hello Ann,
                                // instead of searching Hello Tom.
                                String prevTmp = jsonElement.getAsJsonObject().getAsJsonPrimitive(backupKey).getAsString();
                                if (!TextUtils.isEmpty(prevTmp) && prevTmp.contains(targetRegex)) {
                                    currentNode.getAsJsonObject().add(key, new JsonPrimitive(prevTmp.replace(targetRegex, (String) tempObjectForReplace)));
                                }
                            } else {
                                // 以完整路径为键备份原始值，之后再次替换时使用
                                jsonElement.getAsJsonObject().add(backupKey, new JsonPrimitive(current.getAsString()));
                                currentNode.getAsJsonObject().add(key, new JsonPrimitive(current.getAsString().replace(targetRegex, (String) tempObjectForReplace)));
                            }

                        } else if (tempObjectForReplace instanceof Integer) {
                            currentNode.getAsJsonObject().add(key, new JsonPrimitive((Integer) tempObjectForReplace));
                        } else if (tempObjectForReplace instanceof Float) {
                            currentNode.getAsJsonObject().add(key, new JsonPrimitive((Float) tempObjectForReplace));
                        }

                    }
                }
            }
        }
        // The same instance that came in, now carrying the replacements and any backup fields.
        return jsonElement;
    }
}
