/*
 * Stand-in for the exam driver's content model, which cannot be had: an ExamStore kept in one
 * repository file. All content and metadata are held in memory and written to the file with Java
 * serialization on close; open reads them back.
 */
package vue.exam.core.content;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vue.exam.core.repo.ResourceType;
import vue.exam.core.repo.SearchStrategies;
import vue.exam.core.repo.SearchStrategy;

public final class RepositoryExamStore implements ExamStore
{
    /** Written first in every repository file, so another file is told apart. */
    private static final String SIGNATURE = "exam-repository/1";

    private final File file;
    private final SearchStrategies strategies;
    private final Contents contents;
    private final Set<String> unvalidatedRepositories = new HashSet<String>();
    /** Other repository files opened to read the content external references point to. */
    private final Map<String, RepositoryExamStore> externalStores = new HashMap<String, RepositoryExamStore>();
    private boolean changed;

    /** What the repository file holds. */
    private static final class Contents implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private long nextId = 1;
        private final Map<ContentKey, ContentNode> content = new LinkedHashMap<ContentKey, ContentNode>();
        /** Keys of named content (and of external references), by type and name. */
        private final Map<String, ContentKey> names = new HashMap<String, ContentKey>();
        private final Map<MetadataRecord, MetadataRecord> metadata = new LinkedHashMap<MetadataRecord, MetadataRecord>();
    }

    private RepositoryExamStore(final File file, final SearchStrategies strategies, final Contents contents)
    {
        this.file = file;
        this.strategies = strategies;
        this.contents = contents;
    }

    /**
     * Opens the repository file. With create, a new empty repository replaces the file on close;
     * otherwise the file must exist and be a repository.
     * @param strategies where the repository files named by external references are looked for.
     */
    public static RepositoryExamStore open(final File file, final boolean create, final SearchStrategies strategies)
        throws ExamStoreException
    {
        if (file == null || strategies == null)
        {
            throw new IllegalArgumentException("Null: file or strategies");
        }
        if (create)
        {
            final RepositoryExamStore store = new RepositoryExamStore(file, strategies, new Contents());
            store.changed = true;
            return store;
        }
        if (!file.isFile())
        {
            throw new ExamStoreException("Repository file does not exist: " + file);
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file))))
        {
            if (!SIGNATURE.equals(in.readUTF()))
            {
                throw new ExamStoreException("Not a repository file: " + file);
            }
            return new RepositoryExamStore(file, strategies, (Contents) in.readObject());
        }
        catch (IOException | ClassNotFoundException | RuntimeException ex)
        {
            throw new ExamStoreException("Not a readable repository file: " + file, ex);
        }
    }

    private static String nameKey(final NodeType type, final String name)
    {
        return type + "/" + name;
    }

    private ContentKey newKey(final NodeType type, final String name, final String repository)
    {
        return new ContentKey(contents.nextId++, type, name, repository);
    }

    public synchronized void writeContent(final ContentNode node) throws ExamStoreException
    {
        if (node.getName() == null)
        {
            writeAnonymousContent(node);
            return;
        }
        final String nameKey = nameKey(node.getType(), node.getName());
        ContentKey key = contents.names.get(nameKey);
        if (key == null || key.getRepository() != null)
        {
            key = node.getKey() != null ? node.getKey() : newKey(node.getType(), node.getName(), null);
            contents.names.put(nameKey, key);
        }
        store(key, node);
    }

    public synchronized ContentKey writeAnonymousContent(final ContentNode node) throws ExamStoreException
    {
        final ContentKey key = node.getKey() != null ? node.getKey() : newKey(node.getType(), node.getName(), null);
        store(key, node);
        return key;
    }

    private void store(final ContentKey key, final ContentNode node)
    {
        node.setKey(key);
        contents.content.put(key, node);
        changed = true;
    }

    public synchronized ContentKey getContentKey(final NodeType type, final String name) throws ExamStoreException
    {
        return contents.names.get(nameKey(type, name));
    }

    public synchronized ContentNode readContent(final ContentKey key, final boolean recursively, final boolean cached)
        throws ExamStoreException
    {
        if (key == null)
        {
            throw new ExamStoreException("No content key given");
        }
        if (key.getRepository() != null)
        {
            final RepositoryExamStore external = openExternal(key.getRepository());
            final ContentKey externalKey = external.getContentKey(key.getType(), key.getName());
            if (externalKey == null)
            {
                throw new ExamStoreException("No " + key.getType() + " '" + key.getName() + "' in repository "
                    + key.getRepository());
            }
            return external.readContent(externalKey, recursively, cached);
        }
        final ContentNode node = contents.content.get(key);
        if (node == null)
        {
            throw new ExamStoreException("No content for key " + key);
        }
        return node;
    }

    public ContentNode readContent(final ContentKey key, final boolean recursively) throws ExamStoreException
    {
        return readContent(key, recursively, true);
    }

    public synchronized List<ContentNode> readContent(final NodeType type, final boolean recursively, final boolean cached)
        throws ExamStoreException
    {
        final List<ContentNode> result = new ArrayList<ContentNode>();
        for (final ContentNode node : contents.content.values())
        {
            if (node.getType().equals(type))
            {
                result.add(node);
            }
        }
        return result;
    }

    public synchronized ContentNode makeReference(final NodeType type, final String name) throws ExamStoreException
    {
        final ContentKey key = getContentKey(type, name);
        return key == null ? null : ContentNode.makeReferenceNode(type, key, name);
    }

    public synchronized ContentNode writeExternalReference(final String repository, final NodeType type, final String name,
        final List<NodeFault> faults) throws ExamStoreException
    {
        if (!unvalidatedRepositories.contains(repository))
        {
            try
            {
                if (openExternal(repository).getContentKey(type, name) == null)
                {
                    faults.add(new NodeFault(true, "No " + type + " '" + name + "' in repository " + repository));
                }
            }
            catch (final ExamStoreException ex)
            {
                faults.add(new NodeFault(true, ex.getMessage()));
            }
        }
        final String nameKey = nameKey(type, name);
        ContentKey key = contents.names.get(nameKey);
        if (key == null || !repository.equals(key.getRepository()))
        {
            key = newKey(type, name, repository);
            contents.names.put(nameKey, key);
            changed = true;
        }
        return ContentNode.makeReferenceNode(type, key, name);
    }

    /**
     * The repository file of that name: the path itself, or else a repository of the same file name
     * among the REPOSITORY search strategies' paths.
     */
    private RepositoryExamStore openExternal(final String repository) throws ExamStoreException
    {
        RepositoryExamStore external = externalStores.get(repository);
        if (external == null)
        {
            File repositoryFile = new File(repository);
            if (!repositoryFile.isFile())
            {
                // The first path of that name, in the strategies' order, is taken.
                search:
                for (final SearchStrategy strategy : strategies.getStrategies(ResourceType.REPOSITORY))
                {
                    for (final String path : strategy.getPaths())
                    {
                        if (new File(path).getName().equals(repositoryFile.getName()) && new File(path).isFile())
                        {
                            repositoryFile = new File(path);
                            break search;
                        }
                    }
                }
            }
            external = open(repositoryFile, false, strategies);
            externalStores.put(repository, external);
        }
        return external;
    }

    public synchronized void disableValidation(final String repository)
    {
        unvalidatedRepositories.add(repository);
    }

    public synchronized void writeMetadata(final MetadataRecord record) throws ExamStoreException
    {
        contents.metadata.put(record, record);
        changed = true;
    }

    public synchronized List<MetadataRecord> readMetadata() throws ExamStoreException
    {
        return new ArrayList<MetadataRecord>(contents.metadata.values());
    }

    public synchronized String[] getObjectBankNames() throws ExamStoreException
    {
        final List<String> names = new ArrayList<String>();
        for (final ContentNode bank : readContent(NodeType.OBJECT_BANK, false, false))
        {
            names.add(bank.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    public synchronized String[] getAccommodationNames(final String assessmentName) throws ExamStoreException
    {
        final ContentKey key = getContentKey(NodeType.ASSESSMENT, assessmentName);
        if (key == null)
        {
            throw new ExamStoreException("No assessment '" + assessmentName + "' in repository " + file);
        }
        final String[] names = (String[]) readContent(key, false, false).getAttribute(AttributeKey.ACCOMMODATIONS);
        return names == null ? new String[0] : names.clone();
    }

    public synchronized void close() throws ExamStoreException
    {
        externalStores.clear();
        if (!changed)
        {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
        {
            out.writeUTF(SIGNATURE);
            out.writeObject(contents);
        }
        catch (final IOException ex)
        {
            throw new ExamStoreException("Cannot write repository file " + file, ex);
        }
        changed = false;
    }
}
