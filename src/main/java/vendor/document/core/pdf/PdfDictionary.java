package vendor.document.core.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary that maps names to PDF objects.
 */
public class PdfDictionary extends PdfObject{

	/**
	 * This dictionary's type or null if it doesn't have a type.
	 */
	public PdfName type;

	/** A HashMap containing all keys of the dictionary. */
	public HashMap<PdfName, PdfObject> entries;

	/** Creates an empty Dictionary */
	public PdfDictionary() {
		super(6);
		type = null;
		entries = new HashMap<PdfName, PdfObject>();
	}
	/**
	 * Writes the PDF representation of this dictionary to the output stream.
	 * @param writer the {@link PdfWriter} for this document
	 * @param os The {@link OutputStream} to write the PDF representation to.
	 * @throws IOException
	 */
	@Override
	public void writeTo(PdfWriter writer, OutputStream os) throws IOException {
		PdfWriter.notifyWrite(writer, 11, this);
		os.write('<');
		os.write('<');
		// HashMap order is unspecified, so key order in the output may differ between runs.
		for(PdfName key : entries.keySet()) {
			key.writeTo(writer, os);
			PdfObject value = entries.get(key);
            int valueType = value.getType();
            // Only values of types 3, 4, 5 and 6 follow the key directly. Type 6 is a dictionary,
            // which starts with '<'. All other values get a space so they don't run into the key
            // name.
            if (valueType != 5
                    && valueType != 6
                    && valueType != 4
                    && valueType != 3) {
                //then add a whitespace
                os.write(' ');
            }
			value.writeTo(writer, os);
		}
		os.write('>');
		os.write('>');
	}

	/**
	 * Returns true if the value for the given key is not null.
	 * @param key The key to check for.
	 * @return True if the value for the key has been set.
	 */
	public boolean hasKey(PdfName key){
		// Checks presence only, so a key stored with a null value through putAll counts as
		// present.
		return entries.containsKey(key);
	}

	/** Returns the raw value for a given key. */
	public PdfObject getValue(PdfName key) {
		return entries.get(key);
	}

	/**
	 * Returns the value for the key as {@link PdfStream} or null
	 * if the value is not a stream. If the value
	 * is a reference it will be dereferenced.
	 */
	public PdfStream getStream(PdfName key) {
		PdfObject obj = getDirectObject(key);
		return obj != null && obj.isStream() ? (PdfStream)obj : null;
	}

	/** @return the number of keys in the dictionary. */
	public int size() {
		return entries.size();
	}

	/**
	 * Returns the value for the key as {@link PdfArray} or null
	 * if the value is not an array. If the value
	 * is a reference it will be dereferenced.
	 */
	public PdfArray getArray(PdfName key) {
		PdfObject obj = getDirectObject(key);
		return obj != null && obj.isArray() ? (PdfArray)obj : null;
	}

	/**
	 * Returns the value for the key as PdfDictionary or null
	 * if the value is not a dictionary. If the value
	 * is a reference it will be dereferenced.
	 */
	public PdfDictionary getDictionary(PdfName key) {
		PdfObject obj = getDirectObject(key);
		return obj != null && obj.isDictionary() ? (PdfDictionary)obj : null;
	}

	/**
	 * Returns the value for the key as name or null
	 * if the value is not a name. If the value
	 * is a reference it will be dereferenced.
	 */
	public PdfName getName(PdfName key) {
		PdfObject obj = getDirectObject(key);
		return obj != null && obj.isName() ? (PdfName)obj : null;
	}

	/**
	 * Returns the value for the key as number or null
	 * if the value is not a number. If the value
	 * is a reference it will be dereferenced.
	 */
	public PdfNumber getNumber(PdfName key) {
		PdfObject obj = getDirectObject(key);
		return obj != null && obj.isNumber() ? (PdfNumber)obj : null;
	}

	/** Returns the object as {@link PdfIndirectReference}. */
	public PdfIndirectReference getIndirect(PdfName key) {
		PdfObject obj = getValue(key);
		return obj != null && obj.isIndirect() ? (PdfIndirectReference)obj : null;
	}

	/** Returns the direct (e.g. non-refernce) object value. */
	public PdfObject getDirectObject(PdfName key) {
		return PdfObjects.resolve(getValue(key));
	}

	/** @return the set of all keys. Will never be null. */
	public Set<PdfName> getKeys() {
		// This is the live key set, so removing a key from it removes that entry.
		return entries.keySet();
	}

	/** Copies all entries of the other dictionary into this one. */
	public void putAll(PdfDictionary other) {
		// Existing keys are overwritten, and the value objects are shared rather than copied.
		entries.putAll(other.entries);
	}

	@Override
	public String toString() {
		// Reads the stored entry, not the type field, so the two can differ after setOrRemove.
		if (getValue(PdfName.type) != null)
			return "Dictionary of type: " + getValue(PdfName.type);
		else
			return "Dictionary";
	}

	public void mergeDefaults(PdfDictionary defaults) {
		for(PdfName key : defaults.entries.keySet()) {
			// Existing keys always win, even those mapped to null.
			if(!this.entries.containsKey(key)) {
				this.entries.put(key, defaults.entries.get(key));
			}
		}
	}

	public void setOrRemove(PdfName key, PdfObject value){
		// A null or PdfNull value removes the key, so this path never stores a null value.
		if (value == null || value.isNull())
			entries.remove(key);
		else
			entries.put(key, value);
	}

	public void putAllEntries(PdfDictionary other) {
		entries.putAll(other.entries);
	}

	public void removeKey(PdfName c) {
		entries.remove(c);
	}
	
	/** Creates a dictionary with a type entry. */
	public PdfDictionary(PdfName type){
		this();
		this.type = type;
		// With a null type, no type entry is added.
		setOrRemove(PdfName.type, type);
	}

	public final static PdfName NAME_KEY_1 = PdfName.registration, NAME_KEY_2 = PdfName.catalog, NAME_KEY_3 = PdfName.intName;
}
