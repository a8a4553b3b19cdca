package vendor.document.core.pdf;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PdfDictionaryTest {

	private static String write(PdfObject obj, PdfWriter writer) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		obj.writeTo(writer, os);
		return os.toString("ISO-8859-1");
	}

	@Test
	public void dictionaryIsWrittenAsPdfText() throws IOException {
		PdfArray kids = new PdfArray();
		kids.list.add(new PdfNumber(3));
		kids.list.add(PdfNull.NULL);
		kids.list.add(new PdfIndirectReference(4, 0, null));
		kids.list.add(new PdfDictionary(PdfName.catalog));
		PdfDictionary root = new PdfDictionary();
		root.setOrRemove(new PdfName("Kids"), kids);
		PdfWriter writer = new PdfWriter();

		assertEquals("<</Kids[3 null 4 0 R <</Type/Catalog>>]>>", write(root, writer));
		assertEquals(2, writer.objectsWritten);
		assertEquals("<</Length 2>>\nstream\nab\nendstream", write(new PdfStream("ab".getBytes("ISO-8859-1")), null));
	}

	@Test
	public void onlyValuesStartingWithADelimiterFollowTheKeyDirectly() throws IOException {
		PdfDictionary count = new PdfDictionary();
		count.setOrRemove(new PdfName("Count"), new PdfNumber(3));
		PdfDictionary named = new PdfDictionary();
		named.setOrRemove(new PdfName("A B"), new PdfName("x/y"));

		assertEquals("<</Count 3>>", write(count, null));
		assertEquals("<</A#20B/x#2fy>>", write(named, null));
	}

	@Test
	public void gettersFollowReferencesButGetIndirectKeepsThem() {
		PdfDictionary pages = new PdfDictionary();
		PdfIndirectReference ref = new PdfIndirectReference(7, 0, new PdfIndirectReference(8, 0, pages));
		PdfName key = new PdfName("Pages");
		PdfDictionary catalog = new PdfDictionary(PdfName.catalog);
		catalog.setOrRemove(key, ref);

		assertSame(pages, catalog.getDictionary(key));
		assertSame(ref, catalog.getIndirect(key));
		assertNull(catalog.getArray(key));
		assertEquals(PdfName.catalog, catalog.getName(new PdfName("Type")));

		catalog.setOrRemove(key, PdfNull.NULL);
		assertFalse(catalog.hasKey(key));
	}

	@Test
	public void grayIsScaledAndClamped() {
		assertEquals(0.2f, new GrayColor(51).gray, 1e-6f);
		assertEquals(1f, new GrayColor(1.5f).gray, 0f);
	}
}
