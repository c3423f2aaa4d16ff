/*
 * Stand-in for the exam driver's content model, which cannot be had: a store of exam content
 * (content nodes under keys, found by type and name) and of metadata records.
 */
package vue.exam.core.content;

import java.util.List;

public interface ExamStore
{
    /** Writes named content under its type and name (anonymous content under a new key); sets its key. */
    void writeContent(ContentNode node) throws ExamStoreException;

    /** Writes content not found by name, under a new key unless it already has one; returns the key. */
    ContentKey writeAnonymousContent(ContentNode node) throws ExamStoreException;

    /** The key of the content of that type and name, or null when the store holds none. */
    ContentKey getContentKey(NodeType type, String name) throws ExamStoreException;

    /**
     * The content under the key. The flags (whether references inside are resolved, whether the read is
     * cached) are kept for the callers: this store holds all content whole, so each read gives it whole.
     */
    ContentNode readContent(ContentKey key, boolean recursively, boolean cached) throws ExamStoreException;

    ContentNode readContent(ContentKey key, boolean recursively) throws ExamStoreException;

    /** All content of the type, in the order it was first written. */
    List<ContentNode> readContent(NodeType type, boolean recursively, boolean cached) throws ExamStoreException;

    /** A reference node to the content of that type and name, or null when the store holds none. */
    ContentNode makeReference(NodeType type, String name) throws ExamStoreException;

    /**
     * A reference to the content of that type and name held in another repository file. When that file
     * or the content cannot be found there, a NodeFault is added to faults (unless validation is
     * disabled for the repository).
     */
    ContentNode writeExternalReference(String repository, NodeType type, String name, List<NodeFault> faults)
        throws ExamStoreException;

    /** Stops checking the content asked of that repository by writeExternalReference. */
    void disableValidation(String repository);

    /** Writes the record, replacing one of the same name and type. */
    void writeMetadata(MetadataRecord record) throws ExamStoreException;

    /** The metadata records, in the order they were first written. */
    List<MetadataRecord> readMetadata() throws ExamStoreException;

    String[] getObjectBankNames() throws ExamStoreException;

    /** The ACCOMMODATIONS of the named assessment (empty when it has none). */
    String[] getAccommodationNames(String assessmentName) throws ExamStoreException;

    /** Writes what changed to the repository and ends the use of the store. */
    void close() throws ExamStoreException;
}
