#!/usr/bin/env python3
"""Stand-in for the document-repository server that the Bexdi app talks to.

It answers JSON-RPC 2.0 POSTs at /webservice/v/1 (and the discoverer at /webservice/v/1/descubridor)
on 127.0.0.1 only, keeping its state in memory, loaded from seed.json beside this file: users and
their sessions, the catalog's folders and documents, shelves, projects and citations. Each reply is
computed from that state and the request. The reset code that the real server would mail is
printed on standard output instead.

    python3 stubs/server/repository.py --port 8069     (--port 0 picks a free port and prints it)
"""
import argparse
import base64
import binascii
import datetime
import json
import os
import random
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DIRECTORY_PAGE = 40
SEARCH_PAGE = 20
DOWNLOAD_PART = 512 * 1024
IMAGES = ("jpg", "jpeg", "gif", "png", "svg")
AUDIO = ("mp3", "wma")
VIDEO = ("avi", "mpg", "mpeg", "mp4")
# fields of the discoverer's compound form, as the app names them
DISCOVERER_FIELDS = {"creator": "author", "title": "title", "subject": "subject",
                     "description": "description", "publisher": "publisher", "contributor": "contributor",
                     "date": "fecha", "type": "type", "format": "format", "identifier": "identifier",
                     "source": "source", "relation": "relation", "language": "language"}
CITA_FIELDS = ("authors", "title", "publisher", "pubyear", "volume", "issue", "start_page", "other_page", "links",
               "websitetitle", "doep", "edition", "placeofpub", "dateaccessed", "websiteurl", "doi")


class Fault(Exception):
    """A refusal, answered as the payload {"code": N, "message": ...}."""

    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def extension_of(name):
    return name.rsplit(".", 1)[1].lower() if "." in name else ""


class Repository:
    def __init__(self, seed):
        self.lock = threading.Lock()
        self.users = {u["id"]: u for u in seed["users"]}
        self.countries = seed["countries"]
        self.modules = seed["modules"]
        self.estilos = seed["estilos"]
        self.tipos = seed["tipos_referencia"]
        self.form_fields = seed["form_fields"]
        self.folders = {f["id"]: dict(f, deleted=False) for f in seed["folders"]}
        self.documents = {d["id"]: dict(d, deleted=False) for d in seed["documents"]}
        self.shelves = {s["folder_id"]: s for s in seed["shelves"]}
        self.projects = {p["id"]: p for p in seed["projects"]}
        self.citas = {c["id"]: c for c in seed["citas"]}
        self.tokens = {}
        self.reset_codes = {}
        self.uploads = {}

    def next_id(self, table):
        return max(list(table) + [0]) + 1

    # ---- sessions ----
    def user_for(self, token):
        if token not in self.tokens:
            raise Fault(403, "La sesión ha expirado.")
        return self.users[self.tokens[token]]

    def user_by_email(self, email):
        for user in self.users.values():
            if user["email"].lower() == str(email).lower():
                return user
        return None

    def checkConnectionService(self, p, user):
        return True

    def loginService(self, p, user):
        found = self.user_by_email(p.get("email", ""))
        if found is None or found["password"] != p.get("password"):
            raise Fault(401, "Correo electrónico o contraseña incorrecta")
        token = secrets.token_hex(16)
        self.tokens[token] = found["id"]
        return {"token": token, "admin": found["admin"]}

    def requestChangePasswordService(self, p, user):
        found = self.user_by_email(p.get("email", ""))
        if found is None:
            raise Fault(404, "El correo electrónico no está registrado.")
        number = "%06d" % random.randint(0, 999999)
        self.reset_codes[found["email"]] = number
        print("MAIL %s: su código de recuperación es %s" % (found["email"], number), flush=True)
        return {"sent": True}

    def checked_reset(self, p):
        found = self.user_by_email(p.get("email", ""))
        if found is None or self.reset_codes.get(found["email"]) != p.get("code"):
            raise Fault(400, "El código no es válido.")
        return found

    def checkCodeResetPasswordService(self, p, user):
        self.checked_reset(p)
        return {"valid": True}

    def changePasswordService(self, p, user):
        found = self.checked_reset(p)
        if not p.get("password"):
            raise Fault(400, "La contraseña es requerida.")
        found["password"] = p["password"]
        del self.reset_codes[found["email"]]
        return {"changed": True}

    # ---- profile, modules, countries ----
    def getProfileService(self, p, user):
        profile = dict(user["profile"], id=str(user["id"]))
        return {"data": user["photo"], "jobtitle": user["jobtitle"], "correo": user["email"], "profile": profile}

    def getModulesService(self, p, user):
        return self.modules

    def getCountryService(self, p, user):
        return [{"id": c["id"], "code": c["iso"], "name": c["name"]} for c in self.countries]

    def updateProfileService(self, p, user):
        country = [c["id"] for c in self.countries if c["iso"] == p.get("country")]
        for key in ("fullname", "phone", "city", "gender", "facebook", "linkedin", "address"):
            if key in p:
                user["profile"][key] = p[key]
        if country:
            user["profile"]["country_id"] = country[0]
        return True

    def uploadImageProfileService(self, p, user):
        user["photo"] = "".join(p.get("base64", "").split())
        return True

    # ---- catalog ----
    def folder_path(self, folder_id):
        names = []
        while folder_id in self.folders:
            names.insert(0, self.folders[folder_id]["name"])
            folder_id = self.folders[folder_id]["parent"]
        return "/" + "/".join(names)

    def folder_row(self, f):
        return {"id": str(f["id"]), "extension": "dir", "name": f["name"], "created_at": f["created_at"],
                "file_size": "", "rights": "", "recursive": "0", "orden": "0", "icon": "folder",
                "deleted": f["deleted"], "path": self.folder_path(f["id"]), "parent_folder_id": str(f["parent"]),
                "p": f.get("p", "2,3")}

    def document_row(self, d):
        return {"id": str(d["id"]), "extension": extension_of(d["name"]), "name": d["name"],
                "created_at": d["created_at"], "file_size": str(len(base64.b64decode(d["data"]))), "rights": "",
                "recursive": "0", "orden": "0", "icon": "file", "deleted": d["deleted"],
                "path": self.folder_path(d["folder_id"]) + "/" + d["name"], "parent_folder_id": str(d["folder_id"]),
                "p": d.get("p", "5,6,8,10")}

    @staticmethod
    def page_of(rows, page, size):
        start = (max(int(page or 1), 1) - 1) * size
        return rows[start:start + size]

    def getDirectoryService(self, p, user):
        if p.get("trash") == "true":
            rows = [self.folder_row(f) for f in self.folders.values() if f["deleted"]]
            rows += [self.document_row(d) for d in self.documents.values() if d["deleted"]]
            return {"total": len(rows), "result": self.page_of(rows, p.get("pagina"), DIRECTORY_PAGE)}
        folder_id = int(p.get("folder_id") or 1)
        if folder_id not in self.folders or self.folders[folder_id]["deleted"]:
            raise Fault(404, "La carpeta no existe.")
        rows = [self.folder_row(f) for f in self.folders.values() if f["parent"] == folder_id and not f["deleted"]]
        rows += [self.document_row(d) for d in self.documents.values() if d["folder_id"] == folder_id and not d["deleted"]]
        return {"total": len(rows), "p": {"create": True, "upload": True},
                "result": self.page_of(rows, p.get("pagina"), DIRECTORY_PAGE)}

    def folder(self, p):
        folder = self.folders.get(int(p.get("folder_id") or 0))
        if folder is None:
            raise Fault(404, "La carpeta no existe.")
        return folder

    def document(self, p, key="document_id"):
        document = self.documents.get(int(p.get(key) or 0))
        if document is None:
            raise Fault(404, "El documento no existe.")
        return document

    def createFolderService(self, p, user):
        parent = self.folder(p)
        folder_id = self.next_id(self.folders)
        self.folders[folder_id] = {"id": folder_id, "name": p.get("folder", ""), "parent": parent["id"],
                                   "created_at": now(), "deleted": False}
        return {"folder_id": folder_id}

    def renameFolderService(self, p, user):
        self.folder(p)["name"] = p.get("folder", "")
        return True

    def renameFileService(self, p, user):
        document = self.document(p)
        name = p.get("document", "")
        if extension_of(document["name"]) and not name.lower().endswith("." + extension_of(document["name"])):
            name = name + "." + extension_of(document["name"])
        document["name"] = name
        return True

    def remove_folder(self, folder_id):
        for child in [f for f in self.folders.values() if f["parent"] == folder_id]:
            self.remove_folder(child["id"])
        for document in [d for d in self.documents.values() if d["folder_id"] == folder_id]:
            del self.documents[document["id"]]
        del self.folders[folder_id]

    def deleteFolderService(self, p, user):
        """To the paper bin; from the paper bin, gone for good."""
        folder = self.folder(p)
        if folder["deleted"]:
            self.remove_folder(folder["id"])
        else:
            folder["deleted"] = True
        return True

    def deleteFileService(self, p, user):
        document = self.document(p)
        if document["deleted"]:
            del self.documents[document["id"]]
            for shelf in self.shelves.values():
                if document["id"] in shelf["documents"]:
                    shelf["documents"].remove(document["id"])
        else:
            document["deleted"] = True
        return True

    def restoreDeletedFolderService(self, p, user):
        self.folder(p)["deleted"] = False
        return True

    def restoreDeletedFileService(self, p, user):
        self.document(p)["deleted"] = False
        return True

    def uploadFileService(self, p, user):
        folder = self.folder(p)
        key = (user["id"], folder["id"], p.get("document", ""))
        parts = self.uploads.setdefault(key, {})
        try:
            parts[int(p["real"])] = base64.b64decode(p.get("base64", ""))
        except (KeyError, ValueError, binascii.Error):
            raise Fault(400, "Parte no válida.")
        total = int(p.get("total") or 1)
        if len(parts) == total:
            data = b"".join(parts[i] for i in range(1, total + 1))
            del self.uploads[key]
            name = p.get("document", "")
            document_id = self.next_id(self.documents)
            self.documents[document_id] = {
                "id": document_id, "folder_id": folder["id"], "name": name, "title": name.rsplit(".", 1)[0],
                "author": user["profile"]["fullname"], "created_at": now(), "deleted": False,
                "data": base64.b64encode(data).decode(), "meta": {"format": extension_of(name), "language": "es"}}
        return True

    def downloadFileService(self, p, user):
        document = self.document(p)
        data = base64.b64decode(document["data"])
        total = max(1, -(-len(data) // DOWNLOAD_PART))
        part = int(p.get("part") or 1)
        if not 1 <= part <= total:
            raise Fault(400, "Parte no válida.")
        chunk = data[(part - 1) * DOWNLOAD_PART:part * DOWNLOAD_PART]
        return {"total": total, "part": part, "name": document["name"], "data": base64.b64encode(chunk).decode()}

    def previewDocumentService(self, p, user):
        document = self.document(p)
        return {"name": document["name"], "extension": extension_of(document["name"]), "data": document["data"]}

    # ---- shelves ----
    def user_shelves(self, user):
        return [s for s in self.shelves.values() if s["user_id"] == user["id"]]

    def getShelvingService(self, p, user):
        return [{"folder_name": s["folder_name"], "folder_id": s["folder_id"]} for s in self.user_shelves(user)]

    def shelf(self, user, shelf_id):
        for shelf in self.user_shelves(user):
            if str(shelf["folder_id"]) == str(shelf_id):
                return shelf
        raise Fault(404, "La estantería no existe.")

    def getChildrenShelfService(self, p, user):
        shelf = self.shelf(user, p.get("resource"))
        rows = [self.document_row(self.documents[i]) for i in shelf["documents"]
                if i in self.documents and not self.documents[i]["deleted"]]
        query = p.get("query", "").lower()
        rows = [r for r in rows if query in r["name"].lower()]
        return {"result": self.page_of(rows, p.get("page"), DIRECTORY_PAGE)}

    def addDocumentToFolderService(self, p, user):
        shelf = self.shelf(user, p.get("folder_id"))
        document = self.document(p)
        if document["id"] not in shelf["documents"]:
            shelf["documents"].append(document["id"])
        return True

    # ---- search ----
    @staticmethod
    def kind(name):
        extension = extension_of(name)
        return "image" if extension in IMAGES else "audio" if extension in AUDIO else "video" if extension in VIDEO else "document"

    def in_catalogs(self, folder_id, catalogs):
        while folder_id in self.folders:
            if str(folder_id) in catalogs:
                return True
            folder_id = self.folders[folder_id]["parent"]
        return False

    @staticmethod
    def date_range(p):
        today = datetime.date.today()
        label = p.get("dateOptionLabel", "")
        starts = {"today": today, "last-week": today - datetime.timedelta(days=7),
                  "last-month": today - datetime.timedelta(days=30), "last-year": today - datetime.timedelta(days=365)}
        if label in starts:
            return starts[label], today
        if label == "custom":
            return Repository.day(p.get("f0", "")), Repository.day(p.get("f1", ""))
        return None, None

    @staticmethod
    def day(text):
        """A "d/M/yyyy" date; None for anything else."""
        try:
            return datetime.datetime.strptime(text, "%d/%m/%Y").date()
        except ValueError:
            return None

    def searchService(self, p, user):
        phrase = p.get("phrase", "").lower()
        kind = {"1": "image", "9": "audio", "10": "video"}.get(str(p.get("type", "2")))
        only_folders = str(p.get("type")) == "999"
        listed = lambda key: [v for v in (p[key] if isinstance(p.get(key), list) else json.loads(p.get(key) or "[]")) if v]
        catalogs, authors = listed("catalog"), listed("fotografos")
        start, end = self.date_range(p)
        outside = lambda folder_id, created_at: (catalogs and not self.in_catalogs(folder_id, catalogs)) or \
            (start and datetime.date.fromisoformat(created_at[:10]) < start) or (end and datetime.date.fromisoformat(created_at[:10]) > end)
        rows = []
        if kind is None and not authors:
            for f in self.folders.values():
                if f["deleted"] or f["parent"] == 0 or phrase not in f["name"].lower() or outside(f["parent"], f["created_at"]):
                    continue
                rows.append({"extension": "dir", "folder_id": str(f["id"]), "folder_name": f["name"],
                             "parent_folder_id": str(f["parent"]), "path_to_root": self.folder_path(f["id"]),
                             "created_at": f["created_at"]})
        for d in [] if only_folders else self.documents.values():
            if d["deleted"] or (kind and self.kind(d["name"]) != kind) or (authors and d["author"] not in authors):
                continue
            if phrase not in (d["name"] + " " + d["title"] + " " + d["author"]).lower() or outside(d["folder_id"], d["created_at"]):
                continue
            rows.append({"id": str(d["id"]), "extension": extension_of(d["name"]), "path": self.folder_path(d["folder_id"]),
                         "type": self.kind(d["name"]), "author": d["author"], "title": d["title"], "preview": "",
                         "publico": True, "file_size": str(len(base64.b64decode(d["data"]))), "filename": d["name"],
                         "folder_id": str(d["folder_id"]), "fecha": d["created_at"][:10], "have_ghost": False})
        folders = [f for f in self.folders.values() if not f["deleted"]]
        return {"isAdmin": user["admin"], "count": len(rows), "documents": self.page_of(rows, p.get("page"), SEARCH_PAGE),
                "catalogs": [{"folder_name": f["name"], "folder_id": str(f["id"])} for f in folders],
                "fotografos": [{"author": a} for a in sorted({d["author"] for d in self.documents.values() if not d["deleted"]})]}

    def metadata(self, d):
        return dict(d.get("meta", {}), author=d["author"], title=d["title"], fecha=d["created_at"][:10],
                    identifier=str(d["id"]))

    def DescubridorService(self, p, user):
        phrase = p.get("phrase", "").lower()
        fields, booleans, values = (p.get(k) or [] for k in ("searchField", "searchBoolean", "searchValue"))
        rows = []
        for d in self.documents.values():
            meta = self.metadata(d)
            if d["deleted"] or phrase not in " ".join(str(v) for v in meta.values()).lower():
                continue
            matched = None
            for field, value, criterion in zip(fields, values, booleans):
                if not value:
                    continue
                text = str(meta.get(DISCOVERER_FIELDS.get(field), "")) if field else " ".join(str(v) for v in meta.values())
                hit = value.lower() in text.lower()
                if criterion == "not":
                    hit = not hit
                matched = hit if matched is None else (matched or hit) if criterion == "or" else (matched and hit)
            if matched is not False:
                rows.append({"hIdentifier": "doc-%d" % d["id"], "id": str(d["id"]), "id_document": str(d["id"]),
                             "type": meta.get("type", ""), "author": d["author"], "fecha": meta["fecha"],
                             "created_at": d["created_at"], "publico": True, "descripcion": meta.get("description", ""),
                             "title": d["title"], "mime_type": meta.get("format", ""),
                             "path": self.folder_path(d["folder_id"]) + "/" + d["name"],
                             "iurl": "http://localhost/documento/%d" % d["id"]})
        return self.page_of(rows, p.get("page"), SEARCH_PAGE)

    # ---- projects and citations ----
    def user_projects(self, user):
        return [pr for pr in self.projects.values() if pr["user_id"] == user["id"]]

    def project(self, user, project_id):
        for project in self.user_projects(user):
            if str(project["id"]) == str(project_id):
                return project
        raise Fault(404, "El proyecto no existe.")

    def cita(self, user, cita_id):
        cita = self.citas.get(int(cita_id or 0))
        if cita is None:
            raise Fault(404, "La cita no existe.")
        self.project(user, cita["id_proyecto"])
        return cita

    def getEstilosService(self, p, user):
        return {"estilos": self.estilos}

    def getTiposReferenciaService(self, p, user):
        return {"tipos_referencia": self.tipos}

    def getProjectsService(self, p, user):
        return {"projects": self.user_projects(user)}

    def saveProject(self, p, project):
        if not p.get("nombre", "").strip():
            return {"success": False, "errors": {"nombre": "El nombre del proyecto es requerido."}}
        project.update(nombre=p["nombre"], descripcion=p.get("descripcion", ""), updated_at=now())
        return {"success": True, "proyecto": project}

    def createProjectService(self, p, user):
        project = {"id": self.next_id(self.projects), "user_id": user["id"], "created_at": now()}
        reply = self.saveProject(p, project)
        if reply["success"]:
            self.projects[project["id"]] = project
        return reply

    def updateProjectService(self, p, user):
        return self.saveProject(p, self.project(user, p.get("id_proyecto")))

    def deleteProjectService(self, p, user):
        project = self.project(user, p.get("project_id"))
        del self.projects[project["id"]]
        for cita in [c for c in self.citas.values() if c["id_proyecto"] == str(project["id"])]:
            del self.citas[cita["id"]]
        return {"success": True}

    def getCitasByProjectService(self, p, user):
        project = self.project(user, p.get("project_id"))
        return {"citas": [c for c in self.citas.values() if c["id_proyecto"] == str(project["id"])]}

    def createCitaService(self, p, user):
        fields = self.form_fields.get(p.get("tipo_referencia"))
        if fields is None or p.get("estilo") not in [e["slug"] for e in self.estilos]:
            raise Fault(404, "El estilo o el tipo de referencia no existe.")
        return {"fields": [{"name": f["name"], "label": f["label"],
                            "value": json.dumps(f["options"], ensure_ascii=False) if "options" in f else ""} for f in fields]}

    def texto(self, cita):
        style = next((e["slug"] for e in self.estilos if str(e["id"]) == cita["estilo"]), "")
        parts = [cita.get(k, "") for k in ("authors", "pubyear", "title", "publisher", "websitetitle", "websiteurl")]
        authors, year, title, publisher, site, url = parts
        if style == "mla":
            return ". ".join(x for x in (authors, title, ", ".join(x for x in (publisher or site, year) if x), url) if x) + "."
        return "%s (%s). %s. %s" % (authors, year or "s. f.", title, " ".join(x for x in (publisher or site, url) if x))

    def fill_cita(self, cita, p, user):
        project = self.project(user, p.get("id_proyecto"))
        cita.update({k: p.get(k, "") for k in CITA_FIELDS})
        cita.update(id_proyecto=str(project["id"]), estilo=str(p.get("estilo", "")),
                    tipo_referencia=str(p.get("tipo_referencia", "")), identifier=str(p.get("identifier", "")),
                    updated_at=now())
        cita["texto"] = self.texto(cita)

    def storeCitaService(self, p, user):
        project = self.project(user, p.get("id_proyecto"))
        cited = any(c["id_proyecto"] == str(project["id"]) and c["identifier"] == str(p.get("identifier"))
                    for c in self.citas.values())
        if not cited:
            cita = {"id": self.next_id(self.citas), "created_at": now(), "favorite": "0",
                    "type_in_search": str(p.get("type_in_search", ""))}
            self.fill_cita(cita, p, user)
            self.citas[cita["id"]] = cita
        return {"citado": cited}

    def findCitaService(self, p, user):
        return {"cita": self.cita(user, p.get("cita_id"))}

    def updateCitaService(self, p, user):
        self.fill_cita(self.cita(user, p.get("id_cita")), p, user)
        return {"success": True}

    def detailsCitaService(self, p, user):
        cita = self.cita(user, p.get("cita_id"))
        details = [{"field": "Texto", "value": cita["texto"]}]
        details += [{"field": k, "value": cita[k]} for k in CITA_FIELDS if cita.get(k)]
        return {"details": details}

    def toFavoriteService(self, p, user):
        cita = self.cita(user, p.get("cita_id"))
        cita["favorite"] = "0" if cita["favorite"] == "1" else "1"
        return {"success": True, "favorite": int(cita["favorite"])}

    def changeProyCitaService(self, p, user):
        cita = self.cita(user, p.get("cita_id"))
        project = self.project(user, p.get("project_id"))
        changed = cita["id_proyecto"] != str(project["id"])
        cita["id_proyecto"] = str(project["id"])
        return {"success": True, "changed": changed}

    def deleteCitaService(self, p, user):
        del self.citas[self.cita(user, p.get("cita_id"))["id"]]
        return {"success": True}

    def deleteCitasService(self, p, user):
        ids = [i for i in str(p.get("citas_id", "")).split(",") if i.strip()]
        for cita_id in ids:
            del self.citas[self.cita(user, cita_id)["id"]]
        return {"success": bool(ids)}


PUBLIC = {"checkConnectionService", "loginService", "requestChangePasswordService", "checkCodeResetPasswordService",
          "changePasswordService"}


def make_handler(repository):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, fmt, *args):
            pass

        def do_POST(self):
            if self.path.rstrip("/") not in ("/webservice/v/1", "/webservice/v/1/descubridor"):
                self.send_error(404)
                return
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            request_id = None
            try:
                request = json.loads(body)
                request_id = request.get("id")
                method = request["method"]
                params = request.get("params") or {}
                p = json.loads(params["0"]) if "0" in params else {}
                function = getattr(repository, method, None)
                if not method.endswith("Service") or function is None:
                    raise KeyError(method)
                with repository.lock:
                    try:
                        user = None if method in PUBLIC else repository.user_for(p.get("token"))
                        payload = function(p, user)
                    except Fault as fault:
                        payload = {"code": fault.code, "message": fault.message}
                reply = {"jsonrpc": "2.0", "id": request_id,
                         "result": payload if method == "uploadFileService"
                         else {"jsonrpc": "2.0", "result": payload, "id": "1"}}
            except KeyError as missing:
                reply = {"jsonrpc": "2.0", "id": request_id, "error": {"code": -32601, "message": "Method not found: %s" % missing}}
            except (ValueError, TypeError) as bad:
                reply = {"jsonrpc": "2.0", "id": request_id, "error": {"code": -32600, "message": "Invalid request: %s" % bad}}
            data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8069)
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        repository = Repository(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(repository))
    print("listening on 127.0.0.1 port %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
