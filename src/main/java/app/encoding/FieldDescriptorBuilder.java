package app.encoding;

/** A field descriptor still to be numbered (built into a FieldDescriptor). */
public final class FieldDescriptorBuilder {
    public final String name;

    public FieldDescriptorBuilder(String name) {
        this.name = name;
    }
}
