package app.graphics.metafile;

/**
 * Fill element with type 2, read as a Header. Count 0 fills with info, 1 leaves the fill, 2 fills
 * with Drawing's default fill.
 */
public class FillState extends Header {
}
