/*
 * Stand-in for the host platform: the metadata store. save keeps a snapshot of the metadata
 * (host side: register a sample, again after changing it); readMeta hands out a fresh copy on
 * every call, or null when there is none.
 */
package kd.bos.metadata.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public final class MetadataDao {
    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();

    private MetadataDao() {
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        byte[] data = id == null ? null : STORE.get(category + ":" + id);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (AbstractMetadata) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host side: registers entity metadata (MetaCategory.Entity) or form metadata (Form) by its id. */
    public static void save(AbstractMetadata metadata) {
        MetaCategory category = metadata instanceof FormMetadata ? MetaCategory.Form : MetaCategory.Entity;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(metadata);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        STORE.put(category + ":" + metadata.getId(), bytes.toByteArray());
    }

    /** Host side: forgets all metadata. */
    public static void clear() {
        STORE.clear();
    }
}
