/*
 * Tient lieu de l'entrepot de proprietes de Jakarta Slide (serveur de contenu WebDAV, abandonne, introuvable) :
 * proprietes mortes des ressources, gardees sur disque ; mots de passe des utilisateurs Slide (propriete DAV:password
 * de /slide/users/<nom>) ; membres des roles (DAV:group-member-set de /slide/roles/<nom>) ; regles d'acces (ACL,
 * RFC 3744) posees par la methode ACL, relues dans la propriete DAV:acl (avec les regles heritees des dossiers
 * parents) et appliquees par SlideWebdavServlet.
 */
package slide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.util.XMLWriter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SlidePropertyStore implements WebdavServlet.PropertyStore {

    public static final String DAV = "DAV:";
    public static final String USERS = "/slide/users/";
    public static final String ROLES = "/slide/roles/";

    private static final String PASSWORD = key(DAV, "password");
    private static final String MEMBERS = key(DAV, "group-member-set");
    private static final String ACL = key(DAV, "acl");
    /** proprietes DAV: que PROPPATCH peut ecrire : celles de RFC 4918, et celles des utilisateurs et roles de Slide */
    private static final Set<String> WRITABLE_DAV = Set.of("displayname", "getcontentlanguage", "password",
            "group-member-set");
    private static final Pattern ESCAPED_HREF = Pattern.compile("href[^>]*>([^<>]+)</");

    private static SlidePropertyStore current;

    /** chemin normalise -> (cle {ns}nom -> XML de la propriete) */
    private Map<String, LinkedHashMap<String, String>> properties = new HashMap<>();

    private File file;

    public static SlidePropertyStore current() {
        return current;
    }

    /** Parametre store.file : le fichier ou les proprietes sont gardees. */
    public void setFile(String file) {
        this.file = new File(file);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void init() {
        if (file != null && file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                properties = (Map<String, LinkedHashMap<String, String>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Proprietes illisibles : " + file, e);
            }
        }
        current = this;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void periodicEvent() {
    }

    @Override
    public synchronized void copy(String source, String destination) {
        LinkedHashMap<String, String> values = properties.get(normalize(source));
        if (values != null) {
            LinkedHashMap<String, String> copy = new LinkedHashMap<>(values);
            copy.remove(ACL); // les regles d'acces ne suivent pas une copie
            properties.computeIfAbsent(normalize(destination), p -> new LinkedHashMap<>()).putAll(copy);
            save();
        }
    }

    @Override
    public synchronized void delete(String resource) {
        if (properties.remove(normalize(resource)) != null) {
            save();
        }
    }

    @Override
    public synchronized boolean propfind(String resource, Node property, boolean nameOnly, XMLWriter xml) {
        String path = normalize(resource);
        Map<String, String> values = properties.getOrDefault(path, new LinkedHashMap<>());
        if (property != null) {
            String wanted = key(property.getNamespaceURI(), property.getLocalName());
            String value = values.get(wanted);
            if (value == null || PASSWORD.equals(wanted)) {
                return false;
            }
            xml.writeRaw(value);
            return true;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (PASSWORD.equals(entry.getKey()) || ACL.equals(entry.getKey())) {
                continue; // le mot de passe ne se relit pas ; l'ACL est ecrite plus bas, avec l'heritee
            }
            if (nameOnly) {
                Node node = parse(entry.getValue());
                xml.writeElement(null, node.getNamespaceURI(), node.getLocalName(), XMLWriter.NO_CONTENT);
            } else {
                xml.writeRaw(entry.getValue());
            }
        }
        List<String> aces = effectiveAces(path);
        if (!aces.isEmpty()) {
            if (nameOnly) {
                xml.writeElement("D", "acl", XMLWriter.NO_CONTENT);
            } else {
                xml.writeRaw("<D:acl xmlns:D=\"DAV:\">" + String.join("", aces) + "</D:acl>");
            }
        }
        return false;
    }

    @Override
    public synchronized void proppatch(String resource, ArrayList<WebdavServlet.ProppatchOperation> operations) {
        boolean refused = false;
        for (WebdavServlet.ProppatchOperation operation : operations) {
            Node node = operation.getPropertyNode();
            if (DAV.equals(node.getNamespaceURI()) && !WRITABLE_DAV.contains(node.getLocalName())) {
                operation.setStatusCode(HttpServletResponse.SC_FORBIDDEN);
                refused = true;
            }
        }
        if (refused) {
            for (WebdavServlet.ProppatchOperation operation : operations) {
                if (operation.getStatusCode() != HttpServletResponse.SC_FORBIDDEN) {
                    operation.setStatusCode(424); // Failed Dependency
                }
            }
            return;
        }
        LinkedHashMap<String, String> values = properties.computeIfAbsent(normalize(resource),
                p -> new LinkedHashMap<>());
        for (WebdavServlet.ProppatchOperation operation : operations) {
            Node node = operation.getPropertyNode();
            String key = key(node.getNamespaceURI(), node.getLocalName());
            if ("SET".equals(String.valueOf((Object) operation.getUpdateType()))) {
                values.put(key, serialize(node));
            } else {
                values.remove(key);
            }
        }
        save();
    }

    // ------------------------------------------------------------------ utilisateurs et roles de Slide

    /** @return le mot de passe de l'utilisateur Slide de ce nom, ou null s'il n'y en a pas */
    public synchronized String password(String user) {
        String value = properties.getOrDefault(normalize(USERS + user), new LinkedHashMap<>()).get(PASSWORD);
        return value == null ? null : parse(value).getTextContent();
    }

    /** @return les roles (noms) dont l'utilisateur est membre */
    public synchronized Set<String> rolesOf(String user) {
        Set<String> roles = new LinkedHashSet<>();
        for (Map.Entry<String, LinkedHashMap<String, String>> entry : properties.entrySet()) {
            String members = entry.getValue().get(MEMBERS);
            if (entry.getKey().startsWith(ROLES) && members != null && names(members).contains(user)) {
                roles.add(entry.getKey().substring(ROLES.length()));
            }
        }
        return roles;
    }

    /**
     * Noms des membres d'une propriete group-member-set : ses elements DAV:href, ou, comme Slide les recoit de
     * webdavlib, le texte de hrefs echappes.
     */
    private static Set<String> names(String memberSet) {
        Element element = parse(memberSet);
        List<String> hrefs = new ArrayList<>();
        NodeList children = element.getElementsByTagNameNS(DAV, "href");
        for (int i = 0; i < children.getLength(); i++) {
            hrefs.add(children.item(i).getTextContent());
        }
        if (hrefs.isEmpty()) {
            Matcher matcher = ESCAPED_HREF.matcher(element.getTextContent());
            while (matcher.find()) {
                hrefs.add(matcher.group(1));
            }
        }
        Set<String> names = new LinkedHashSet<>();
        for (String href : hrefs) {
            names.add(principalName(href));
        }
        return names;
    }

    /** "/users/jean", "/slide/users/jean/" ou "jean" : "jean" */
    static String principalName(String href) {
        String name = href.trim();
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    // ------------------------------------------------------------------ regles d'acces

    /**
     * Remplace les regles propres a la ressource (methode ACL). Chaque regle : principal, accord ou refus,
     * privileges. Les regles valent aussi pour le contenu d'un dossier.
     */
    public synchronized void setAcl(String resource, Element acl) {
        LinkedHashMap<String, String> values = properties.computeIfAbsent(normalize(resource),
                p -> new LinkedHashMap<>());
        if (acl.getElementsByTagNameNS(DAV, "ace").getLength() == 0) {
            values.remove(ACL);
        } else {
            values.put(ACL, serialize(acl));
        }
        save();
    }

    /**
     * @return true si une regle accorde le privilege a l'utilisateur (ou a l'un de ses roles), false si une regle le
     *         refuse ou si aucune ne l'accorde alors que la ressource ou un parent a des regles, null si aucune
     *         regle ne s'applique (ressource ouverte aux utilisateurs authentifies)
     */
    public synchronized Boolean permits(String resource, String user, String privilege) {
        Set<String> principals = rolesOf(user);
        principals.add(user);
        boolean ruled = false;
        for (String path = normalize(resource); path != null; path = parent(path)) {
            String acl = properties.getOrDefault(path, new LinkedHashMap<>()).get(ACL);
            if (acl == null) {
                continue;
            }
            NodeList aces = parse(acl).getElementsByTagNameNS(DAV, "ace");
            for (int i = 0; i < aces.getLength(); i++) {
                ruled = true;
                Element ace = (Element) aces.item(i);
                if (matches(principal(ace), principals) && covers(ace, privilege)) {
                    return first(ace, "grant") != null;
                }
            }
        }
        return ruled ? Boolean.FALSE : null;
    }

    private static boolean matches(String principal, Set<String> principals) {
        return "all".equals(principal) || "authenticated".equals(principal)
                || principals.contains(principalName(principal));
    }

    private static boolean covers(Element ace, String privilege) {
        Element granted = first(ace, "grant");
        Element grantOrDeny = granted != null ? granted : first(ace, "deny");
        if (grantOrDeny == null) {
            return false;
        }
        NodeList privileges = grantOrDeny.getElementsByTagNameNS(DAV, "privilege");
        for (int i = 0; i < privileges.getLength(); i++) {
            for (Node p = privileges.item(i).getFirstChild(); p != null; p = p.getNextSibling()) {
                if (p instanceof Element) {
                    String name = p.getLocalName();
                    if (name.equals("all") || name.equals(privilege)
                            || (name.equals("write") && privilege.startsWith("write") && !privilege.equals("write-acl"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String principal(Element ace) {
        Element principal = first(ace, "principal");
        if (principal == null) {
            return "";
        }
        for (Node p = principal.getFirstChild(); p != null; p = p.getNextSibling()) {
            if (p instanceof Element) {
                return "href".equals(p.getLocalName()) ? p.getTextContent().trim() : p.getLocalName();
            }
        }
        return "";
    }

    /** @return la propriete DAV:acl de la ressource : ses regles, puis les heritees */
    public synchronized String acl(String resource) {
        return "<D:acl xmlns:D=\"DAV:\">" + String.join("", effectiveAces(normalize(resource))) + "</D:acl>";
    }

    /** Regles de la ressource, puis celles de ses parents marquees DAV:inherited (comme Slide les montre). */
    private List<String> effectiveAces(String path) {
        List<String> result = new ArrayList<>();
        for (String p = path; p != null; p = parent(p)) {
            String acl = properties.getOrDefault(p, new LinkedHashMap<>()).get(ACL);
            if (acl == null) {
                continue;
            }
            NodeList aces = parse(acl).getElementsByTagNameNS(DAV, "ace");
            for (int i = 0; i < aces.getLength(); i++) {
                Element ace = (Element) aces.item(i);
                if (!p.equals(path)) {
                    Element inherited = ace.getOwnerDocument().createElementNS(DAV, "D:inherited");
                    Element href = ace.getOwnerDocument().createElementNS(DAV, "D:href");
                    href.setTextContent(p);
                    inherited.appendChild(href);
                    ace.appendChild(inherited);
                }
                result.add(serialize(ace));
            }
        }
        return result;
    }

    private static Element first(Element parent, String davName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && DAV.equals(n.getNamespaceURI()) && davName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ transactions : etat d'un sous-arbre

    /** @return une copie des proprietes de la ressource et de ce qu'elle contient */
    public synchronized Map<String, LinkedHashMap<String, String>> snapshot(String resource) {
        Map<String, LinkedHashMap<String, String>> copy = new HashMap<>();
        String path = normalize(resource);
        for (Map.Entry<String, LinkedHashMap<String, String>> entry : properties.entrySet()) {
            if (within(entry.getKey(), path)) {
                copy.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
            }
        }
        return copy;
    }

    /** Remet les proprietes du sous-arbre telles que {@link #snapshot(String)} les avait copiees. */
    public synchronized void restore(String resource, Map<String, LinkedHashMap<String, String>> snapshot) {
        String path = normalize(resource);
        properties.keySet().removeIf(p -> within(p, path));
        for (Map.Entry<String, LinkedHashMap<String, String>> entry : snapshot.entrySet()) {
            properties.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
        save();
    }

    private static boolean within(String candidate, String path) {
        return candidate.equals(path) || candidate.startsWith(path.equals("/") ? "/" : path + "/");
    }

    // ------------------------------------------------------------------ outils

    static String normalize(String path) {
        String p = path == null || path.isEmpty() ? "/" : path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static String parent(String path) {
        if (path.equals("/")) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String key(String namespace, String name) {
        return "{" + (namespace == null ? "" : namespace) + "}" + name;
    }

    private void save() {
        if (file == null) {
            return;
        }
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(properties);
        } catch (IOException e) {
            throw new IllegalStateException("Proprietes non enregistrees : " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Proprietes non enregistrees : " + file);
        }
    }

    static String serialize(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
