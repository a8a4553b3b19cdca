package catch_.class_.assert_.pdf;

public class PdfNumber extends PdfObject {

	public final int value;

	public PdfNumber(int value) {
		super(2, String.valueOf(value));
		this.value = value;
	}
}
