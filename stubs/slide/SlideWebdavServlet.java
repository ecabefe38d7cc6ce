/*
 * Tient lieu de Jakarta Slide (serveur de contenu WebDAV, abandonne, introuvable) par-dessus le WebdavServlet de
 * Tomcat 9, qui fait le travail WebDAV ordinaire (GET, PUT, MKCOL, DELETE, COPY, MOVE, PROPFIND, PROPPATCH, LOCK).
 * Ce que Slide ajoutait et que le programme utilise est fait ici, pour de vrai, sur ce qui est stocke :
 * - utilisateurs Slide : authentification Basic, par l'administrateur du serveur ou par un utilisateur
 *   /slide/users/<nom> (mot de passe : sa propriete DAV:password) ; seul l'administrateur modifie /slide/users et
 *   /slide/roles ; roles : /slide/roles/<nom>, membres dans DAV:group-member-set ;
 * - regles d'acces : methode ACL (RFC 3744), regles heritees par le contenu d'un dossier, appliquees a chaque
 *   requete (lecture, ecriture, ecriture des regles), relues dans DAV:acl ;
 * - transactions Slide : LOCK dont le type est DAV:transaction (jeton = poignee de transaction), requetes portant
 *   l'en-tete "Transaction: <jeton>", UNLOCK avec DAV:transactioninfo commit ou abort. Les ecritures d'une
 *   transaction sont faites tout de suite ; l'etat d'avant de chaque ressource touchee est garde, et remis si la
 *   transaction est annulee ou expire (les autres clients voient les ecritures non validees).
 */
package slide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.ReadListener;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.catalina.servlets.WebdavServlet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves WebDAV by passing ordinary requests to Tomcat's WebdavServlet and doing the user,
 * access-rule and transaction work itself before that hand-off. Each request is authenticated by
 * Basic credentials, checked against the admin pair or a stored user password, and then handled
 * under the servlet's monitor, one request at a time. Inside the monitor, expired transactions are
 * rolled back first. Bodies of LOCK, UNLOCK, ACL and PROPFIND are buffered so they can be
 * inspected and replayed. Transaction LOCK/UNLOCK are answered locally; other requests are
 * authorized, their touched resources snapshotted into the caller's transaction, and then routed
 * to ACL handling, an ACL-only PROPFIND, a slash-stripping PROPFIND, or Tomcat.
 */
public class SlideWebdavServlet extends WebdavServlet {

    private static final long serialVersionUID = 1L;

    private static final String TX_PREFIX = "opaquelocktoken:slide-tx-";
    private static final int MAX_TX_SECONDS = 3600;
    private static final Pattern SLASHED_HREF = Pattern.compile("(<D:href>[^<]*[^/<])/(</D:href>)");
    private static final Set<String> READS = Set.of("GET", "HEAD", "PROPFIND", "OPTIONS");
    private static final Set<String> WRITES = Set.of("PUT", "DELETE", "MKCOL", "PROPPATCH", "LOCK", "UNLOCK",
            "MOVE", "COPY");

    private final File root;
    private final File transactionsDir;
    private final String adminUser;
    private final String adminPassword;
    private final Map<String, Tx> transactions = new HashMap<>();
    private transient SlidePropertyStore store;

    public SlideWebdavServlet(File root, File transactionsDir, String adminUser, String adminPassword) {
        this.root = root;
        this.transactionsDir = transactionsDir;
        this.adminUser = adminUser;
        this.adminPassword = adminPassword;
    }

    @Override
    public void init() throws ServletException {
        super.init();
        store = SlidePropertyStore.current();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse resp) throws ServletException,
            IOException {
        String user = authenticate(request);
        String method = request.getMethod();
        String path = getRelativePath(request);
        synchronized (this) {
            expireTransactions();
            try {
                if (user == null) {
                    resp.setHeader("WWW-Authenticate", "Basic realm=\"Slide\"");
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                HttpServletRequest req = request;
                byte[] body = null;
                if ("LOCK".equals(method) || "UNLOCK".equals(method) || "ACL".equals(method)
                        || "PROPFIND".equals(method)) {
                    body = request.getInputStream().readAllBytes();
                    req = new BodyRequest(request, body);
                }
                if ("LOCK".equals(method) && isTransactionLock(body)) {
                    beginTransaction(req, resp, user, path, body);
                    return;
                }
                String lockToken = token(req.getHeader("Lock-Token"));
                if ("UNLOCK".equals(method) && lockToken != null && lockToken.startsWith(TX_PREFIX)) {
                    endTransaction(resp, user, lockToken, body);
                    return;
                }
                Tx tx = null;
                String handle = token(req.getHeader("Transaction"));
                if (handle != null) {
                    tx = transactions.get(handle);
                    if (tx == null || !tx.user.equals(user)) {
                        resp.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, "Transaction inconnue : " + handle);
                        return;
                    }
                }
                String destination = destination(req);
                if (!authorized(user, method, path, destination)) {
                    resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
                if (tx != null) {
                    if ("MKCOL".equals(method)) {
                        if (!file(path).exists()) {
                            tx.save(path);
                        }
                    } else if ("MOVE".equals(method)) {
                        tx.save(path);
                        tx.save(destination);
                    } else if ("COPY".equals(method)) {
                        tx.save(destination);
                    } else if (WRITES.contains(method) || "ACL".equals(method)) {
                        tx.save(path);
                    }
                }
                req = asSlideAccepts(req);
                if ("ACL".equals(method)) {
                    doAcl(req, resp, path, body);
                } else if ("PROPFIND".equals(method) && isAclFind(body)) {
                    aclFind(req, resp, path);
                } else if ("PROPFIND".equals(method)) {
                    propfindAsSlide(req, resp);
                } else {
                    super.service(req, resp);
                }
            } finally {
                log(method + " " + path + " [" + user + "] -> " + resp.getStatus());
            }
        }
    }

    // ------------------------------------------------------------------ utilisateurs et regles d'acces

    /** @return le nom de l'utilisateur authentifie, ou null */
    private String authenticate(HttpServletRequest req) {
        String header = req.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = decoded.substring(0, colon);
        String password = decoded.substring(colon + 1);
        if (name.equals(adminUser)) {
            return password.equals(adminPassword) ? name : null;
        }
        String stored = name.isEmpty() || name.contains("/") ? null : store.password(name);
        return stored != null && stored.equals(password) && file(SlidePropertyStore.USERS + name).isDirectory()
                ? name : null;
    }

    private boolean authorized(String user, String method, String path, String destination) {
        if (user.equals(adminUser)) {
            return true; // l'administrateur, comme root dans Slide
        }
        if ("ACL".equals(method)) {
            return allowed(user, path, "write-acl");
        }
        if (READS.contains(method)) {
            return allowed(user, path, "read");
        }
        if ("COPY".equals(method)) {
            return allowed(user, path, "read") && destination != null && allowed(user, destination, "write");
        }
        if ("MOVE".equals(method)) {
            return allowed(user, path, "write") && destination != null && allowed(user, destination, "write");
        }
        return allowed(user, path, "write");
    }

    private boolean allowed(String user, String path, String privilege) {
        if (!"read".equals(privilege)
                && (path.startsWith(SlidePropertyStore.USERS) || path.startsWith(SlidePropertyStore.ROLES))) {
            return false; // seul l'administrateur cree, change ou supprime utilisateurs et roles
        }
        Boolean permitted = store.permits(path, user, privilege);
        return permitted == null || permitted;
    }

    /** Methode ACL : remplace les regles propres a la ressource. */
    private void doAcl(HttpServletRequest req, HttpServletResponse resp, String path, byte[] body)
            throws IOException {
        if (!file(path).exists()) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Element acl;
        try {
            acl = SlidePropertyStore.parse(new String(body, StandardCharsets.UTF_8));
        } catch (IllegalStateException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        if (!SlidePropertyStore.DAV.equals(acl.getNamespaceURI()) || !"acl".equals(acl.getLocalName())) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        store.setAcl(path, acl);
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    /** @return vrai pour un PROPFIND qui ne nomme que DAV:acl (aclfindMethod de webdavlib) */
    private static boolean isAclFind(byte[] body) {
        try {
            NodeList prop = SlidePropertyStore.parse(new String(body, StandardCharsets.UTF_8))
                    .getElementsByTagNameNS(SlidePropertyStore.DAV, "prop");
            return prop.getLength() == 1
                    && ((Element) prop.item(0)).getElementsByTagNameNS(SlidePropertyStore.DAV, "acl").getLength() == 1
                    && ((Element) prop.item(0)).getElementsByTagName("*").getLength() == 1;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * DAV:acl nommee, que le WebdavServlet de Tomcat ne demande pas au magasin (propriete de l'espace DAV:) : les
     * regles de la ressource puis les heritees, comme Slide les donne.
     */
    private void aclFind(HttpServletRequest req, HttpServletResponse resp, String path) throws IOException {
        if (!file(path).exists()) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String href = req.getRequestURI().replaceAll("(.)/$", "$1");
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>"
                + href + "</D:href><D:propstat><D:prop>" + store.acl(path) + "</D:prop><D:status>HTTP/1.1 200 OK"
                + "</D:status></D:propstat></D:response></D:multistatus>").getBytes(StandardCharsets.UTF_8);
        resp.setStatus(207);
        resp.setContentType("text/xml; charset=UTF-8");
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    /**
     * PROPFIND de Tomcat, dont les hrefs des dossiers sont rendus sans la barre finale, comme Slide les donne :
     * webdavlib nomme un enfant par le dernier segment de son href, vide apres une barre finale.
     */
    private void propfindAsSlide(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8));
        HttpServletResponseWrapper captured = new HttpServletResponseWrapper(resp) {
            @Override
            public PrintWriter getWriter() {
                return writer;
            }

            @Override
            public ServletOutputStream getOutputStream() {
                throw new IllegalStateException("PROPFIND ecrit par getWriter()");
            }
        };
        super.service(req, captured);
        writer.flush();
        if (buffer.size() > 0) {
            String xml = SLASHED_HREF.matcher(buffer.toString(StandardCharsets.UTF_8)).replaceAll("$1$2");
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            resp.setContentLength(bytes.length);
            resp.getOutputStream().write(bytes);
        }
    }

    // ------------------------------------------------------------------ transactions

    private static boolean isTransactionLock(byte[] body) {
        if (body == null || body.length == 0) {
            return false;
        }
        try {
            Element lockinfo = SlidePropertyStore.parse(new String(body, StandardCharsets.UTF_8));
            return lockinfo.getElementsByTagNameNS(SlidePropertyStore.DAV, "transaction").getLength() > 0;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void beginTransaction(HttpServletRequest req, HttpServletResponse resp, String user, String path,
            byte[] body) throws IOException {
        int seconds = MAX_TX_SECONDS;
        String timeout = req.getHeader("Timeout");
        if (timeout != null && timeout.startsWith("Second-")) {
            try {
                seconds = Math.min(MAX_TX_SECONDS, Integer.parseInt(timeout.substring(7).split(",")[0].trim()));
            } catch (NumberFormatException e) {
                // delai par defaut
            }
        }
        Element lockinfo = SlidePropertyStore.parse(new String(body, StandardCharsets.UTF_8));
        String owner = lockinfo.getElementsByTagNameNS(SlidePropertyStore.DAV, "owner").getLength() > 0
                ? lockinfo.getElementsByTagNameNS(SlidePropertyStore.DAV, "owner").item(0).getTextContent() : user;
        Tx tx = new Tx(TX_PREFIX + UUID.randomUUID(), user, System.currentTimeMillis() + seconds * 1000L);
        transactions.put(tx.token, tx);
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("text/xml; charset=UTF-8");
        resp.setHeader("Lock-Token", "<" + tx.token + ">");
        resp.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                + "<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery><D:activelock>"
                + "<D:locktype><D:transaction/></D:locktype><D:lockscope><D:exclusive/></D:lockscope>"
                + "<D:depth>infinity</D:depth><D:owner>" + escape(owner) + "</D:owner>"
                + "<D:timeout>Second-" + seconds + "</D:timeout>"
                + "<D:locktoken><D:href>" + tx.token + "</D:href></D:locktoken>"
                + "<D:lockroot><D:href>" + escape(path) + "</D:href></D:lockroot>"
                + "</D:activelock></D:lockdiscovery></D:prop>");
    }

    private void endTransaction(HttpServletResponse resp, String user, String token, byte[] body)
            throws IOException {
        Tx tx = transactions.get(token);
        if (tx == null || !tx.user.equals(user)) {
            resp.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, "Transaction inconnue : " + token);
            return;
        }
        boolean abort = false;
        if (body != null && body.length > 0) {
            try {
                abort = SlidePropertyStore.parse(new String(body, StandardCharsets.UTF_8))
                        .getElementsByTagNameNS(SlidePropertyStore.DAV, "abort").getLength() > 0;
            } catch (IllegalStateException e) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
        }
        transactions.remove(token);
        if (abort) {
            tx.rollback();
        } else {
            tx.forget();
        }
        log((abort ? "Abort " : "Commit ") + token);
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    private void expireTransactions() {
        long now = System.currentTimeMillis();
        for (Iterator<Tx> it = transactions.values().iterator(); it.hasNext();) {
            Tx tx = it.next();
            if (tx.expires < now) {
                it.remove();
                tx.rollback();
                log("Transaction expiree, annulee : " + tx.token);
            }
        }
    }

    /** Une transaction : l'etat d'avant de chaque ressource touchee (fichier ou dossier, et ses proprietes). */
    private final class Tx {
        final String token;
        final String user;
        final long expires;
        final File dir;
        final List<Object[]> undo = new ArrayList<>(); // {chemin, copie ou null si absente, proprietes}
        final Set<String> saved = new HashSet<>();

        Tx(String token, String user, long expires) {
            this.token = token;
            this.user = user;
            this.expires = expires;
            this.dir = new File(transactionsDir, token.substring(TX_PREFIX.length()));
        }

        void save(String resource) {
            String path = SlidePropertyStore.normalize(resource);
            if (!saved.add(path)) {
                return;
            }
            File source = file(path);
            File copy = null;
            if (source.exists()) {
                copy = new File(dir, Integer.toString(undo.size()));
                copyTree(source.toPath(), copy.toPath());
            }
            undo.add(new Object[] { path, copy, store.snapshot(path) });
        }

        @SuppressWarnings("unchecked")
        void rollback() {
            List<Object[]> steps = new ArrayList<>(undo);
            Collections.reverse(steps);
            for (Object[] step : steps) {
                String path = (String) step[0];
                File target = file(path);
                deleteTree(target.toPath());
                if (step[1] != null) {
                    copyTree(((File) step[1]).toPath(), target.toPath());
                }
                store.restore(path, (Map<String, LinkedHashMap<String, String>>) step[2]);
            }
            forget();
        }

        void forget() {
            deleteTree(dir.toPath());
            undo.clear();
        }
    }

    // ------------------------------------------------------------------ outils

    private File file(String path) {
        return new File(root, SlidePropertyStore.normalize(path));
    }

    private String destination(HttpServletRequest req) {
        String destination = req.getHeader("Destination");
        if (destination == null) {
            return null;
        }
        try {
            String path = URI.create(destination.replace(" ", "%20")).getPath();
            String context = req.getContextPath() + (req.getServletPath() == null ? "" : req.getServletPath());
            return path.startsWith(context) ? path.substring(context.length()) : path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String token(String header) {
        if (header == null) {
            return null;
        }
        String token = header.trim();
        if (token.startsWith("<") && token.endsWith(">")) {
            token = token.substring(1, token.length() - 1);
        }
        return token.isEmpty() ? null : token;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void copyTree(Path source, Path target) {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path t = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.createDirectories(t.getParent());
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void deleteTree(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            List<Path> all = new ArrayList<>();
            paths.forEach(all::add);
            Collections.reverse(all);
            for (Path p : all) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * La requete telle que Slide l'acceptait : sans l'en-tete If quand il porte le jeton d'une transaction
     * (webdavlib y met tous ses jetons), et avec un Depth en minuscules (webdavlib envoie "Infinity").
     */
    private static HttpServletRequest asSlideAccepts(HttpServletRequest req) {
        String ifHeader = req.getHeader("If");
        boolean dropIf = ifHeader != null && ifHeader.contains(TX_PREFIX);
        String depth = req.getHeader("Depth");
        boolean lowerDepth = depth != null && !depth.equals(depth.toLowerCase(Locale.ROOT));
        if (!dropIf && !lowerDepth) {
            return req;
        }
        return new HttpServletRequestWrapper(req) {
            @Override
            public String getHeader(String name) {
                if (dropIf && "If".equalsIgnoreCase(name)) {
                    return null;
                }
                String value = super.getHeader(name);
                return lowerDepth && "Depth".equalsIgnoreCase(name) ? value.toLowerCase(Locale.ROOT) : value;
            }

            @Override
            public Enumeration<String> getHeaders(String name) {
                if (dropIf && "If".equalsIgnoreCase(name)) {
                    return Collections.emptyEnumeration();
                }
                String value = getHeader(name);
                return "Depth".equalsIgnoreCase(name) && value != null
                        ? Collections.enumeration(List.of(value)) : super.getHeaders(name);
            }

            @Override
            public Enumeration<String> getHeaderNames() {
                List<String> names = Collections.list(super.getHeaderNames());
                if (dropIf) {
                    names.removeIf("If"::equalsIgnoreCase);
                }
                return Collections.enumeration(names);
            }
        };
    }

    /** La requete dont le corps, deja lu, est relu depuis la memoire. */
    private static final class BodyRequest extends HttpServletRequestWrapper {
        private final byte[] body;

        BodyRequest(HttpServletRequest request, byte[] body) {
            super(request);
            this.body = body;
        }

        @Override
        public ServletInputStream getInputStream() {
            InputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public int read() throws IOException {
                    return in.read();
                }

                @Override
                public boolean isFinished() {
                    // This stream always reports false here, unlike the Servlet API contract,
                    // where isFinished turns true once every byte has been read. Callers therefore
                    // see the end only when read() returns -1.
                    return false;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                    // This stream throws UnsupportedOperationException here. The Servlet API
                    // instead registers the listener for non-blocking reads, and throws
                    // IllegalStateException only when the request is not async or upgraded, or
                    // when a listener is set twice.
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public BufferedReader getReader() {
            return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
        }

        @Override
        public int getContentLength() {
            return body.length;
        }
    }
}
