#!/usr/bin/env python3
"""Stand-in for the lab analyzer service the app posts its report pages to (AIGemini.kt).

Answers POSTs of {"textPrompt", "imageStrings", "jsonSchema"} in the Gemini shape
{"candidates": [{"content": {"parts": [{"text": "<LabReport JSON>"}]}}]}, computed from the
images: each page is read with tesseract OCR, lines are matched against the biomarker names and
units the schema lists, and the patient name and report date are read from the text.
Usage: analyzer.py [port]   (default 8765; the app reaches it through -Danalyzer.url)
"""
import base64, json, os, re, subprocess, sys, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

NUMBER = re.compile(r"[-+]?\d+(?:[.,]\d+)?")
MONTHS = ["jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"]


def ocr(image_bytes):
    with tempfile.TemporaryDirectory() as folder:
        page, scaled = os.path.join(folder, "page.jpg"), os.path.join(folder, "page.png")
        with open(page, "wb") as f:
            f.write(image_bytes)
        # Tesseract reads the app's 512-pixel-wide pages once they are enlarged.
        subprocess.run(["/usr/bin/convert", page, "-colorspace", "Gray", "-resize", "300%", scaled], check=True)
        return subprocess.run(["tesseract", scaled, "-", "--psm", "6"], check=True,
                              capture_output=True, text=True).stdout


def read_date(text):
    match = re.search(r"(\d{4})-(\d{1,2})-(\d{1,2})", text)
    if match:
        return "%04d-%02d-%02d" % tuple(int(g) for g in match.groups())
    match = re.search(r"(\d{1,2})/(\d{1,2})/(\d{4})", text)
    if match:
        return "%04d-%02d-%02d" % (int(match.group(3)), int(match.group(1)), int(match.group(2)))
    match = re.search(r"([A-Za-z]{3})[a-z]*\.? (\d{1,2}),? (\d{4})", text)
    if match and match.group(1).lower() in MONTHS:
        return "%04d-%02d-%02d" % (int(match.group(3)), MONTHS.index(match.group(1).lower()) + 1, int(match.group(2)))
    return ""


def read_report(text, names, units):
    lines = [line.strip() for line in text.splitlines() if line.strip()]
    patient = ""
    for line in lines:
        match = re.match(r"(?:patient(?: name)?|name)\s*[:\-]?\s*(.+)", line, re.IGNORECASE)
        if match:
            patient = match.group(1).strip()
            break
    report_name = next((line for line in lines if re.search(r"report|panel", line, re.IGNORECASE)), "Lab Report")
    by_unit = {unit.lower(): unit for unit in units}
    datapoints = []
    for line in lines:
        name = next((n for n in sorted(names, key=len, reverse=True) if line.lower().startswith(n.lower())), None)
        if name is None:
            continue
        rest = line[len(name):]
        number = NUMBER.search(rest)
        if number is None:
            continue
        words = rest[number.end():].split()
        unit = by_unit.get(words[0].lower()) if words else None
        if unit is None:
            continue
        datapoints.append({"biomarker_name": name, "quantity": float(number.group().replace(",", ".")), "unit": unit})
    return {"report_date": read_date(text), "patient_name": patient, "report_name": report_name, "datapoints": datapoints}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            item = request["jsonSchema"]["properties"]["datapoints"]["items"]["properties"]
            text = "\n".join(ocr(base64.b64decode(image)) for image in request["imageStrings"])
            report = read_report(text, item["biomarker_name"]["enum"], item["unit"]["enum"])
            body, status = {"candidates": [{"content": {"parts": [{"text": json.dumps(report)}]}}]}, 200
        except Exception as error:  # a bad request gets an error reply, as the service would give
            body, status = {"error": {"message": str(error)}}, 400
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
