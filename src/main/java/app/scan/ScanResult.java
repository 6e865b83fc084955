package app.scan;

/** A scanned code: result.data.text is its raw text (may be null). */
public final class ScanResult {
    public final Code result;

    public ScanResult(String text) {
        result = new Code(new Data(text));
    }

    public static final class Code {
        public final Data data;

        Code(Data data) {
            this.data = data;
        }
    }

    public static final class Data {
        public final String text;

        Data(String text) {
            this.text = text;
        }
    }
}
